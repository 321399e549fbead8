package net.mcreator.marketplayer.client.gui;

import java.util.List;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketShop;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// This file is an excerpt of the market screen class. It holds the drawing and click
// handling for the shop list scroller, the listing cards, and the add-listing panels.
// Members used here but declared in other parts of the class:
//   private int shopScrollX()
//   private int shopScrollY()
//   private int shopScrollH()
//   private int maxShopScroll()
//   private void renderInventoryPicker(GuiGraphics g, int mouseX, int mouseY)
//   private void drawChoiceField(GuiGraphics g, int x, int y, int w, int h, String itemValue, String placeholder)
//   private void drawItemFieldWithIcon(GuiGraphics g, int x, int y, int w, int h, ItemStack icon, String text)
//   private int listingVisualCount(int listingCount, boolean canAdd)
//   private int maxListingScroll(int visualCount)
//   private void renderListingScrollBar(GuiGraphics g, int visualCount)
//   private int playerSlotUnlockCost(int currentListingCount)
//   private int currentAddSlotDiamondCost()
//   private int playerDiamondCount()
//   private boolean canAddToSelectedShop(MarketShop shop)
//   private boolean canEditListing(MarketListing listing)
//   private boolean isCreativeAdmin()
//   private void renderStack(GuiGraphics g, ItemStack stack, int x, int y)
//   private void renderStackWithCount(GuiGraphics g, ItemStack stack, int x, int y, int count)
//   private void drawCountText(GuiGraphics g, int count, int x, int y, float scale)
//   private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color)
//   private void drawClassicInset(GuiGraphics g, int x, int y, int w, int h, int color)
//   private void drawClassicSlot(GuiGraphics g, int x, int y, int w, int h, boolean selected)
//   private void drawStringFront(GuiGraphics g, String text, int x, int y, int color)
//   private void drawCenteredStringOutlinedFront(GuiGraphics g, String text, int centerX, int y, int color, int outlineColor)
//   private void drawCenteredHoverTextFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color, boolean hover)
//   private String hoverText(String text, int maxWidth, boolean hover)
//   private void queueListingTooltip(MarketListing listing, int mouseX, int mouseY)
//   private void queueComponentTooltip(List<Component> lines, int mouseX, int mouseY)
//   private void queueItemTooltip(ItemStack stack, int mouseX, int mouseY)
//   private boolean hasRewardInfo(MarketListing listing)
//   private List<MarketListing> orderedListingsForShop(String shopId)
//   private ItemStack stackFromItemValue(String itemValue)
//   private String resolveClientItemId(String itemText)
//   private String selectedInventoryDisplayName()
//   private ItemStack getSelectedInventoryTemplate()
//   private int countSelectedInventoryTotal()
//   private boolean isSelectedInventoryStack(ItemStack stack)
//   private void drawPlaceholder(GuiGraphics g, EditBox box, String text)
//   private String listingDisplayName(MarketListing listing)
//   private ItemStack stackFromIconValue(String iconValue)
//   private void renderListingIcon(GuiGraphics g, MarketListing listing, int x, int y, float scale)
//   private void renderTextureIcon(GuiGraphics g, ResourceLocation tex, int x, int y)
//   private String displayItemName(String itemValue)
//   private int parseInt(String value, int fallback)
//   private boolean isHover(double mouseX, double mouseY, int x, int y, int w, int h)
//   private int clamp(int value, int min, int max)
public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private final int x, y;
	private final Player entity;
	private int leftScroll = 0;
	private int rightScroll = 0;
	private int invScroll = 0;
	private String selectedShopId = "";
	private EditBox shopNameBox;
	private EditBox shopIconBox;
	private EditBox sellItemBox;
	private EditBox sellAmountBox;
	private EditBox priceItemBox;
	private EditBox priceAmountBox;
	private EditBox stockBox;
	private EditBox commandBox;
	private EditBox customNameBox;
	private String serverIconValue = "";
	private int selectedInventorySlot = -1;
	private String errorText = "";
	private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;
	private String confirmDeleteListingId = "";
	private String pendingBuyListingId = "";
	private boolean draggingLeftShopScroll = false;
	private String rewardInfoListingId = "";

	/**
	 * Which field the item picker fills. NONE means no picker is open, and the listing tooltip
	 * depends on that.
	 */
	private enum ItemPickTarget { NONE, SHOP_ICON, SERVER_SELL, SERVER_ICON, PRICE }

	private void drawShopScrollButton(GuiGraphics g, int x, int y, int w, int h, boolean up, boolean hovered) {
		g.fill(x, y, x + w, y + h, 0xFF2F2F2F);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? 0xFFE0E0E0 : 0xFFA8A8A8);
		int cx = x + w / 2;
		// Three rows widening from 1 to 5px around cx make a small triangle. The down arrow uses
		// the same rows in reverse order.
		if (up) {
			g.fill(cx, y + 3, cx + 1, y + 4, 0xFF303030);
			g.fill(cx - 1, y + 4, cx + 2, y + 5, 0xFF303030);
			g.fill(cx - 2, y + 5, cx + 3, y + 6, 0xFF303030);
		} else {
			g.fill(cx - 2, y + 3, cx + 3, y + 4, 0xFF303030);
			g.fill(cx - 1, y + 4, cx + 2, y + 5, 0xFF303030);
			g.fill(cx, y + 5, cx + 1, y + 6, 0xFF303030);
		}
	}

	/**
	 * Returns false when the shop list fits (max <= 0) or the click is outside the 7px-wide bar,
	 * so the caller can pass the click on. The top 9px steps up one row and the bottom 9px steps
	 * down one row. Anywhere between starts a drag and jumps the thumb to the mouse straight away.
	 */
	private boolean handleShopScrollClick(double mouseX, double mouseY) {
		int max = maxShopScroll();
		if (max <= 0) return false;
		int x = shopScrollX();
		int y = shopScrollY();
		int h = shopScrollH();
		if (!isHover(mouseX, mouseY, x, y, 7, h)) return false;
		if (isHover(mouseX, mouseY, x, y, 7, 9)) {
			leftScroll = clamp(leftScroll - 1, 0, max);
			return true;
		}
		if (isHover(mouseX, mouseY, x, y + h - 9, 7, 9)) {
			leftScroll = clamp(leftScroll + 1, 0, max);
			return true;
		}
		draggingLeftShopScroll = true;
		updateShopScrollFromMouse(mouseY);
		return true;
	}

	private void updateShopScrollFromMouse(double mouseY) {
		int max = maxShopScroll();
		if (max <= 0) {
			leftScroll = 0;
			return;
		}
		int y = shopScrollY();
		int h = shopScrollH();
		int trackY = y + 10;
		// The 10px offset and the minus 20 skip the 9px arrow buttons at each end. The floor of 1
		// keeps a very short scroller from giving a zero or negative track.
		int trackH = Math.max(1, h - 20);
		int thumbH = Math.max(16, trackH / (max + 1));
		// Maps the mouse so the thumb's centre follows the cursor. Example: h=100 gives trackH=80;
		// with max=4, thumbH=max(16, 80/5)=16. A mouse at trackY+8 gives ratio 0 and scroll 0, and
		// trackY+72 gives (72-8)/64=1 and scroll 4. The divisor is at least 1 so a thumb that
		// fills the track cannot divide by zero.
		double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1.0, trackH - thumbH);
		leftScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	/**
	 * The selected row swaps the bevel, dark on the top-left and white on the bottom-right, so it
	 * looks pressed in.
	 */
	private void drawShopRowButton(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
		if (selected) {
			g.fill(x, y, x + w, y + h, 0xFF2F2F2F);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF535353);
			g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF555555);
			g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFF555555);
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFFFFFFF);
			g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
		} else {
			g.fill(x, y, x + w, y + h, 0xFF000000);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFB0B0B0);
			g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFFF);
			g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFFFFFFFF);
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF555555);
			g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFF555555);
		}
	}

	private void drawMiniArrowButton(GuiGraphics g, int x, int y, int w, int h, boolean up, boolean hovered) {
		ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("marketplayer",
				"textures/gui/" + (up ? "market_move_up" : "market_move_down") + (hovered ? "_highlighted" : "") + ".png");
		// Falls back in order: the mod's own 16x16 texture, then the vanilla server-list arrow
		// sprite, then a text button. Any failure in one step moves on to the next.
		try {
			g.blit(tex, x, y, 0.0F, 0.0F, w, h, 16, 16);
			return;
		} catch (Throwable ignored) {
		}
		ResourceLocation sprite = ResourceLocation.withDefaultNamespace(up
				? (hovered ? "server_list/move_up_highlighted" : "server_list/move_up")
				: (hovered ? "server_list/move_down_highlighted" : "server_list/move_down"));
		try {
			g.blitSprite(sprite, x, y, w, h);
			return;
		} catch (Throwable ignored) {
		}
		drawButton(g, x, y, w, h, up ? "^" : "v", hovered ? 0xFFC6C6C6 : 0xFF8E8E8E);
	}

	private void renderListingGrid(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int sx = leftPos + 114;
		int sy = topPos + 34;
		List<MarketListing> list = orderedListingsForShop(selectedShopId);
		MarketShop selectedShop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(selectedShop);
		int visualCount = listingVisualCount(list.size(), canAdd);
		// Clamped every frame against the current listing count, so a shorter list never leaves
		// the view scrolled past its end.
		rightScroll = clamp(rightScroll, 0, maxListingScroll(visualCount));
		int maxItems = 8;
		for (int i = 0; i < maxItems; i++) {
			// Scrolling moves by whole rows of 4 cards, and 8 cards (2 rows) are visible. Example:
			// rightScroll=1 shows indices 4 to 11.
			int idx = rightScroll * 4 + i;
			int col = i % 4;
			int row = i / 4;
			int x = sx + col * 78;
			int y = sy + row * 95;
			if (idx < list.size()) {
				renderListingCard(g, list.get(idx), x, y, 75, 92, mouseX, mouseY, partialTicks);
			} else if (idx == list.size() && canAdd) {
				// Only player shops charge a slot fee. A server shop or a missing shop gets fee 0,
				// which shows the plain add card.
				int fee = selectedShop != null && !selectedShop.serverShop ? playerSlotUnlockCost(list.size()) : 0;
				if (fee > 0) renderUnlockSlotCard(g, x, y, 75, 92, fee);
				else renderAddCard(g, x, y, 75, 92);
			}
		}
		if (list.isEmpty() && !canAdd) {
			g.drawString(font, "No listings yet.", sx + 8, sy + 10, 0xE0E0E0, false);
		}
		renderListingScrollBar(g, visualCount);
	}

	private void renderListingCard(GuiGraphics g, MarketListing listing, int x, int y, int w, int h, int mouseX, int mouseY, float partialTicks) {
		// Stock of zero or below counts as out of stock. This greys the card, swaps the name for
		// "Out Of Stock" and disables buy hover.
		boolean out = listing.stock <= 0;
		boolean cardHover = isHover(mouseX, mouseY, x, y, w, h);
		drawClassicInset(g, x, y, w, h, out ? 0xFF808080 : (cardHover ? 0xFFB2B2B2 : 0xFFA0A0A0));
		drawStringFront(g, "Stock: " + listing.stock, x + 5, y + 5, out ? 0xAA2222 : 0x303030);
		boolean hasRewardInfo = hasRewardInfo(listing);
		int toolX = x + w - 17;
		int toolY = y + 3;
		if (hasRewardInfo) {
			drawButton(g, toolX, toolY, 14, 13, "?", isHover(mouseX, mouseY, toolX, toolY, 14, 13) ? 0xFF9B9B9B : 0xFF707070);
		}
		if (canEditListing(listing)) {
			// When the "?" button is present, the R and D buttons move down 15px so the three do
			// not overlap.
			int editStartY = hasRewardInfo ? y + 18 : y + 3;
			drawButton(g, x + w - 17, editStartY, 14, 13, "R", 0xFF5F9B55);
			drawButton(g, x + w - 17, editStartY + 15, 14, 13, "D", 0xFF9B5555);
		}
		int iconX = x + w / 2 - 15;
		int iconY = y + 21;
		renderListingIcon(g, listing, iconX, iconY, 1.9F);
		String itemName = listingDisplayName(listing);
		if (out) {
			drawCenteredStringOutlinedFront(g, "Out Of Stock", x + w / 2, y + 38, 0xCC2222, 0x000000);
		} else {
			drawCenteredHoverTextFront(g, itemName, x + 6, y + 55, w - 12, 0xFFFFFF, cardHover);
		}
		int buyX = x + 4;
		int buyY = y + 68;
		int buyW = w - 8;
		int buyH = 20;
		// An out-of-stock card never shows the buy button as hovered.
		boolean buyHover = isHover(mouseX, mouseY, buyX, buyY, buyW, buyH) && !out;
		drawButton(g, buyX, buyY, buyW, buyH, "", out ? 0xFF777777 : (buyHover ? 0xFF8FB983 : 0xFF75A568));
		renderStackWithCount(g, listing.priceStack, buyX + 3, buyY + 2, listing.priceStack.getCount());
		String priceText = listing.priceStack.getHoverName().getString();
		int priceTextX = buyX + 24;
		drawStringFront(g, hoverText(priceText, buyW - 28, cardHover), priceTextX, buyY + 6, 0xFFFFFF);
		// The "?" tooltip and the listing tooltip are both held back while a reward-info view is
		// open. The listing tooltip is also held back during delete confirmation, a pending buy or
		// an item pick. This keeps it from covering those dialogs.
		if (rewardInfoListingId.isBlank() && hasRewardInfo && isHover(mouseX, mouseY, toolX, toolY, 14, 13)) {
			queueComponentTooltip(List.of(Component.literal("View contents")), mouseX, mouseY);
		} else if (cardHover && rewardInfoListingId.isBlank() && confirmDeleteListingId.isBlank() && pendingBuyListingId.isBlank() && itemPickTarget == ItemPickTarget.NONE) {
			queueListingTooltip(listing, mouseX, mouseY);
		}
	}

	private void renderAddCard(GuiGraphics g, int x, int y, int w, int h) {
		drawClassicInset(g, x, y, w, h, 0xFF9A9A9A);
		g.drawCenteredString(font, "+", x + w / 2, y + 32, 0xFFFFFF);
		g.drawCenteredString(font, "Add", x + w / 2, y + 50, 0xFFFFFF);
	}

	private void renderUnlockSlotCard(GuiGraphics g, int x, int y, int w, int h, int cost) {
		drawClassicInset(g, x, y, w, h, 0xFF8E8E8E);
		g.drawCenteredString(font, "+", x + w / 2, y + 18, 0xFFFFFF);
		g.drawCenteredString(font, "Unlock", x + w / 2, y + 35, 0xFFFFFF);
		g.drawCenteredString(font, "Slot", x + w / 2, y + 47, 0xFFFFFF);
		// The count is at least 1 because a zero-count ItemStack is empty and would not draw. The
		// number shown comes from cost itself.
		ItemStack diamond = new ItemStack(Items.DIAMOND, Math.max(1, cost));
		// The icon and its label are centred as one group: 22px for the icon and gap, plus the
		// text width. The text is then drawn 22px after the icon.
		int groupW = 22 + font.width(cost + " Diamond");
		int startX = x + w / 2 - groupW / 2;
		renderStackWithCount(g, diamond, startX, y + 64, cost);
		g.drawString(font, cost + " Diamond", startX + 22, y + 68, 0xFFFFFF, false);
	}

	private void renderAddShop(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int x = leftPos + 122, y = topPos + 36;
		g.drawString(font, "Create Server Shop", x, y, 0xFFFFFF, false);
		g.drawString(font, "Shop name", x, y + 22, 0xE0E0E0, false);
		shopNameBox.render(g, mouseX, mouseY, partialTicks);
		g.drawString(font, "Icon item", x, y + 64, 0xE0E0E0, false);
		drawChoiceField(g, shopIconBox.getX(), shopIconBox.getY(), shopIconBox.getWidth(), 18, shopIconBox.getValue(), "Choose icon item");
		drawButton(g, x, y + 112, 78, 18, "Create", 0xFF6F8A5F);
		drawButton(g, x + 86, y + 112, 58, 18, "Back", 0xFF7E6060);
		if (!errorText.isBlank()) g.drawString(font, errorText, x, y + 138, 0xFF7777, false);
	}

	private void renderAddPlayerListing(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int x = leftPos + 18, y = topPos + 34, sellY = topPos + 150, priceY = sellY + 28;
		int total = countSelectedInventoryTotal();
		int amount = parseInt(sellAmountBox.getValue(), 0);
		String selectedName = selectedInventoryDisplayName();
		ItemStack selected = getSelectedInventoryTemplate();
		g.drawString(font, "Add Player Listing", x, y - 1, 0x202020, false);
		g.drawString(font, "Choose item from inventory", x, y + 18, 0x202020, false);
		renderInventoryPicker(g, mouseX, mouseY);
		g.drawString(font, "Sell:", x, sellY, 0x202020, false);
		boolean creativeUnlimited = isCreativeAdmin();
		// The amount shows red unless it is positive and within the held total. A total of 0 or
		// less and creative admin mode both lift the upper limit.
		sellAmountBox.setTextColor((amount > 0 && (creativeUnlimited || amount <= total || total <= 0)) ? 0xFFFFFF : 0xFF5555);
		sellAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawItemFieldWithIcon(g, x + 82, sellY - 3, 176, 18, selected, selectedName.isBlank() ? "Choose item from inventory" : selectedName);
		// "Total" turns red when the amount is not positive, no slot is selected, or the amount is
		// over the total without creative admin mode.
		int totalColor = (amount <= 0 || selectedInventorySlot < 0 || (!creativeUnlimited && amount > total)) ? 0xD03030 : 0x202020;
		g.drawString(font, "Total: " + total, x + 270, sellY + 1, totalColor, false);
		g.drawString(font, "Price:", x, priceY, 0x202020, false);
		priceAmountBox.setTextColor(parseInt(priceAmountBox.getValue(), 0) <= 0 ? 0xFF5555 : 0xFFFFFF);
		priceAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawChoiceField(g, priceItemBox.getX(), priceItemBox.getY(), priceItemBox.getWidth(), 18, priceItemBox.getValue(), "Choose price item");
		// The bottom row is placed from the bottom of the panel, so it stays put when the panel
		// height changes.
		int finalY = topPos + imageHeight - 34;
		drawClassicSlot(g, x, finalY - 3, 20, 20, false);
		// A negative typed amount is shown as a count of 0.
		if (!selected.isEmpty()) renderStackWithCount(g, selected, x + 2, finalY - 1, Math.max(0, amount));
		String finalText = selectedName.isBlank() ? "No item selected" : selectedName;
		g.drawString(font, font.plainSubstrByWidth(finalText, 200), x + 26, finalY + 3, selected.isEmpty() ? 0x606060 : 0x202020, false);
		int slotFee = currentAddSlotDiamondCost();
		if (slotFee > 0) {
			ItemStack feeStack = new ItemStack(Items.DIAMOND, slotFee);
			renderStackWithCount(g, feeStack, x + 248, finalY - 25, slotFee);
			g.drawString(font, "Slot Fee: " + slotFee + " Diamond", x + 270, finalY - 21, playerDiamondCount() >= slotFee ? 0x202020 : 0xD03030, false);
		}
		// Readiness does not check the amount against the total. Line 315 instead shows an
		// over-total but otherwise ready listing in a dimmer green, unless in creative admin mode.
		boolean uploadReady = selectedInventorySlot >= 0 && total > 0 && amount > 0 && parseInt(priceAmountBox.getValue(), 0) > 0 && resolveClientItemId(priceItemBox.getValue()) != null;
		int uploadColor = uploadReady ? ((creativeUnlimited || amount <= total) ? 0xFF6F8A5F : 0xFF5B6C52) : 0xFF4F4F4F;
		drawButton(g, x + 278, finalY - 3, 72, 20, "List", uploadColor);
		drawButton(g, x + 360, finalY - 3, 48, 20, "Back", 0xFF7E6060);
		if (!errorText.isBlank()) g.drawString(font, errorText, x, finalY - 17, 0xDD3333, false);
	}

	private void renderAddServerListing(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int x = leftPos + 18, y = topPos + 34, sellY = topPos + 150, priceY = sellY + 28;
		int amount = parseInt(sellAmountBox.getValue(), 0);
		int stock = parseInt(stockBox.getValue(), 0);
		ItemStack sellStack = stackFromItemValue(sellItemBox.getValue());
		ItemStack iconStack = stackFromIconValue(serverIconValue);
		// The icon falls back in order: the explicit icon value, then the sell item, then a
		// command block when only a command is set.
		if (iconStack.isEmpty() && !sellStack.isEmpty()) iconStack = sellStack;
		if (iconStack.isEmpty() && !commandBox.getValue().trim().isBlank()) iconStack = Items.COMMAND_BLOCK.getDefaultInstance();
		String chosenName = displayItemName(sellItemBox.getValue());
		g.drawString(font, "Add Server Listing", x, y - 1, 0x202020, false);
		g.drawString(font, "Choose item from inventory", x, y + 18, 0x202020, false);
		renderServerInventorySlots(g, mouseX, mouseY);
		g.drawString(font, "Sell:", x, sellY, 0x202020, false);
		sellAmountBox.setTextColor(amount <= 0 ? 0xFF5555 : 0xFFFFFF);
		sellAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawChoiceField(g, sellItemBox.getX(), sellItemBox.getY(), sellItemBox.getWidth(), 18, sellItemBox.getValue(), "Choose sell item");
		commandBox.render(g, mouseX, mouseY, partialTicks);
		drawPlaceholder(g, commandBox, "/use command");
		g.drawString(font, "Price:", x, priceY, 0x202020, false);
		priceAmountBox.setTextColor(parseInt(priceAmountBox.getValue(), 0) <= 0 ? 0xFF5555 : 0xFFFFFF);
		priceAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawChoiceField(g, priceItemBox.getX(), priceItemBox.getY(), priceItemBox.getWidth(), 18, priceItemBox.getValue(), "Choose price item");
		g.drawString(font, "Stock:", x + 270, priceY + 1, 0x202020, false);
		stockBox.render(g, mouseX, mouseY, partialTicks);
		int finalY = topPos + imageHeight - 34;
		g.drawString(font, "Name / Change icon item:", x, finalY - 17, 0x202020, false);
		drawClassicSlot(g, x, finalY - 3, 20, 20, false);
		// Strips the 8-character "texture:" prefix. A texture icon has no stack to carry a count,
		// so the amount is drawn on top separately.
		if (serverIconValue.startsWith("texture:")) {
			renderTextureIcon(g, ResourceLocation.parse(serverIconValue.substring(8)), x + 2, finalY - 1);
			drawCountText(g, Math.max(0, amount), x + 2, finalY - 1, 1.0F);
		} else if (!iconStack.isEmpty()) {
			renderStackWithCount(g, iconStack, x + 2, finalY - 1, Math.max(0, amount));
		}
		customNameBox.render(g, mouseX, mouseY, partialTicks);
		drawPlaceholder(g, customNameBox, chosenName.isBlank() ? "Display name" : chosenName);
		// A server listing needs a resolvable sell item or a non-blank command, a positive price
		// with a resolvable price item, and stock > 0. The sell amount is not part of this check.
		boolean uploadReady = (resolveClientItemId(sellItemBox.getValue()) != null || !commandBox.getValue().trim().isBlank()) && parseInt(priceAmountBox.getValue(), 0) > 0 && resolveClientItemId(priceItemBox.getValue()) != null && stock > 0;
		drawButton(g, x + 278, finalY - 3, 72, 20, "List", uploadReady ? 0xFF6F8A5F : 0xFF4F4F4F);
		drawButton(g, x + 360, finalY - 3, 48, 20, "Back", 0xFF7E6060);
		if (!errorText.isBlank()) g.drawString(font, errorText, x, finalY - 17, 0xDD3333, false);
	}

	private void renderServerInventorySlots(GuiGraphics g, int mouseX, int mouseY) {
		int x = leftPos + 18, y = topPos + 60;
		for (int i = 0; i < 36; i++) {
			// Scrolling moves by whole rows of 9, and 36 slots show 4 rows. Indices past the end
			// of the inventory draw as empty slots.
			int slot = i + invScroll * 9;
			int sx = x + (i % 9) * 18;
			int sy = y + (i / 9) * 18;
			ItemStack stack = slot < entity.getInventory().items.size() ? entity.getInventory().items.get(slot) : ItemStack.EMPTY;
			// The highlight compares each stack with the selection rather than the slot index, so
			// matching stacks in other slots light up too.
			boolean selectedSame = isSelectedInventoryStack(stack);
			drawClassicSlot(g, sx, sy, 18, 18, selectedSame);
			if (!stack.isEmpty()) renderStack(g, stack, sx + 1, sy + 1);
			if (isHover(mouseX, mouseY, sx, sy, 18, 18) && !stack.isEmpty()) queueItemTooltip(stack, mouseX, mouseY);
		}
	}

}
