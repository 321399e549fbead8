package net.mcreator.marketplayer.client.gui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.MarketInventoryUtil;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.network.MarketActionMessage;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Market screen that draws several modal overlays (item picker, delete and buy confirmations) on
 * top of the container GUI. Each overlay's click handler repeats the coordinates its render method
 * uses, so the two must be changed together.
 */
public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private final Player entity;

	private int invScroll = 0;

	private EditBox itemPickerSearchBox;

	private int selectedInventorySlot = -1;

	private int itemPickTab = 0;
	private int itemPickScroll = 0;
	private int itemPickTabPage = 0;

	private String confirmDeleteListingId = "";
	private String confirmDeleteShopId = "";

	private String pendingBuyListingId = "";
	private int buyDenyTicks = 0;

	private boolean draggingPickerScroll = false;

	private final Map<ResourceLocation, ItemStack> specialPickerStackCache = new LinkedHashMap<>();

	private enum ItemPickTarget {
		NONE, SHOP_ICON, SERVER_SELL, SERVER_ICON, PRICE
	}

	private record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab, boolean textureTab) {
	}

	private void renderInventoryPicker(GuiGraphics g, int mouseX, int mouseY) {
		int x = this.leftPos + 18;
		int y = this.topPos + 24 + 36;
		for (int i = 0; i < 36; i++) {
			// invScroll moves by whole rows of 9, and 36 slots (4 rows) are shown at a time.
			int slot = i + invScroll * 9;
			// Stops when the scrolled window runs past the end of the main inventory list.
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % 9) * 18;
			int sy = y + (i / 9) * 18;
			ItemStack stack = entity.getInventory().items.get(slot);
			boolean selectedSame = isSelectedInventoryStack(stack);
			drawClassicSlot(g, sx, sy, 18, 18, selectedSame);
			if (!stack.isEmpty())
				renderStack(g, stack, sx + 1, sy + 1);
			if (isHover(mouseX, mouseY, sx, sy, 18, 18) && !stack.isEmpty())
				queueItemTooltip(stack, mouseX, mouseY);
		}
	}

	private void renderSelectedItemPreview(GuiGraphics g, int x, int y) {
		g.drawString(this.font, "Selected", x, y, 0xE0E0E0, false);
		g.fill(x, y + 12, x + 22, y + 34, 0xFF444444);
		g.fill(x + 2, y + 14, x + 20, y + 32, 0xFF606060);
		ItemStack selected = selectedInventorySlot >= 0 ? MarketInventoryUtil.getMainInventorySlot(entity, selectedInventorySlot) : ItemStack.EMPTY;
		if (!selected.isEmpty()) {
			renderStack(g, selected, x + 3, y + 15);
			// The name is clipped to 126 px so it stays inside the preview area.
			g.drawString(this.font, this.font.plainSubstrByWidth(selected.getHoverName().getString(), 126), x + 28, y + 18, 0xFFFFFF, false);
		} else {
			g.drawString(this.font, "Click an item first", x + 28, y + 18, 0xD0D0D0, false);
		}
	}

	private void drawChoiceField(GuiGraphics g, int x, int y, int w, int h, String itemValue, String placeholder) {
		ItemStack icon = stackFromItemValue(itemValue);
		String text = displayItemName(itemValue);
		if (text.isBlank())
			text = placeholder;
		drawItemFieldWithIcon(g, x, y, w, h, icon, text);
		drawArrowDownButton(g, x + w - 18, y + 1, 17, h - 2);
	}

	private void drawItemFieldWithIcon(GuiGraphics g, int x, int y, int w, int h, ItemStack icon, String text) {
		drawClassicTextBox(g, x, y, w, h);
		int textX = x + 5;
		int textW = w - 10;
		if (icon != null && !icon.isEmpty()) {
			renderStack(g, oneStack(icon), x + 2, y + 1);
			// An icon shifts the text right past the 16 px item and narrows the clipped text width
			// to match.
			textX = x + 22;
			textW = w - 27;
		}
		// Placeholder texts start with "Choose" and are drawn greyed out
		boolean placeholder = text == null || text.startsWith("Choose");
		g.drawString(this.font, this.font.plainSubstrByWidth(text == null ? "" : text, textW), textX, y + 5, placeholder ? 0xFF808080 : 0xFFFFFF, false);
	}

	private void renderItemPicker(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int ox = pickerX();
		int oy = pickerY();
		int ow = pickerW();
		int oh = pickerH();
		g.pose().pushPose();
		// The z offset lifts the overlay above item stacks already rendered in the container
		// slots.
		g.pose().translate(0, 0, 2500);
		g.fill(this.leftPos + 4, this.topPos + 18, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xDD000000);
		drawClassicPanel(g, ox, oy, ow, oh);
		g.drawString(this.font, pickerTitle(), ox + 10, oy + 9, 0x303030, false);
		// The search box is repositioned every frame because the picker's position depends on
		// leftPos and topPos, which change on resize.
		itemPickerSearchBox.setX(ox + ow - 150);
		itemPickerSearchBox.setY(oy + 5);
		itemPickerSearchBox.setWidth(100);
		itemPickerSearchBox.render(g, mouseX, mouseY, partialTicks);
		drawPlaceholder(g, itemPickerSearchBox, "Search...");
		drawButton(g, ox + ow - 44, oy + 5, 36, 18, "Back", 0xFF9B6565);

		List<PickerTab> tabs = pickerTabs();
		renderPickerTabs(g, tabs, mouseX, mouseY);

		List<ResourceLocation> items = filteredPickerItems();
		int gridX = ox + 8;
		int gridY = pickerGridY(tabs);
		int rows = pickerGridRows(tabs);
		int cols = pickerGridCols();
		boolean textureTab = activePickerTab(tabs).textureTab();
		for (int i = 0; i < cols * rows; i++) {
			int idx = i + itemPickScroll * cols;
			int sx = gridX + (i % cols) * 18;
			int sy = gridY + (i / cols) * 18;
			drawClassicSlot(g, sx, sy, 18, 18, false);
			if (idx < items.size()) {
				ResourceLocation id = items.get(idx);
				if (!textureTab && !isTextureLocation(id)) {
					ItemStack stack = pickerDisplayStack(id);
					renderStack(g, stack, sx + 1, sy + 1);
					if (isHover(mouseX, mouseY, sx, sy, 18, 18))
						queueItemTooltip(stack, mouseX, mouseY);
				} else {
					renderTextureIcon(g, id, sx + 1, sy + 1);
					if (isHover(mouseX, mouseY, sx, sy, 18, 18))
						queueComponentTooltip(List.of(Component.literal(id.toString())), mouseX, mouseY);
				}
			}
		}
		drawPickerScrollBar(g, gridX + cols * 18 + 4, gridY, rows * 18, maxPickerScroll(items.size(), rows));
		g.pose().popPose();
	}

	private int pickerX() {
		return this.leftPos + 10;
	}

	private int pickerY() {
		return this.topPos + 24;
	}

	private int pickerW() {
		return this.imageWidth - 20;
	}

	private int pickerH() {
		return this.imageHeight - 34;
	}

	private int pickerGridCols() {
		return 22;
	}

	private int pickerGridY(List<PickerTab> tabs) {
		return pickerY() + 50;
	}

	private int pickerGridRows(List<PickerTab> tabs) {
		int bottom = pickerY() + pickerH() - 10;
		// Rows fit the space between the grid top (picker top + 50) and a 10 px bottom margin, and
		// are held between 1 and 8.
		return clamp((bottom - pickerGridY(tabs)) / 18, 1, 8);
	}

	// Tabs are paged 11 at a time; keeps page and selected tab in range
	private int visibleTabStart(List<PickerTab> tabs) {
		// The page count rounds up, so 25 tabs give ceil(25 / 11) - 1 = 2 as the last page. The
		// Math.max keeps an empty tab list on page 0.
		int maxPage = Math.max(0, (int) Math.ceil(tabs.size() / 11.0) - 1);
		// This method writes the page and tab fields as well as reading them, so calling it from
		// render or hit-testing also repairs an index that has gone out of range after the tab
		// list shrinks.
		itemPickTabPage = clamp(itemPickTabPage, 0, maxPage);
		if (itemPickTab < itemPickTabPage * 11)
			itemPickTab = itemPickTabPage * 11;
		if (itemPickTab >= tabs.size())
			itemPickTab = Math.max(0, tabs.size() - 1);
		return itemPickTabPage * 11;
	}

	private void renderPickerTabs(GuiGraphics g, List<PickerTab> tabs, int mouseX, int mouseY) {
		int ox = pickerX();
		int oy = pickerY();
		int ow = pickerW();
		int start = visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + 11);
		int ty = oy + 31;
		int arrowW = 18;
		boolean canLeft = start > 0;
		boolean canRight = end < tabs.size();
		drawButton(g, ox + 10, ty, arrowW, 16, "<", canLeft ? 0xFF8A8A8A : 0xFF5A5A5A);
		drawButton(g, ox + ow - 10 - arrowW, ty, arrowW, 16, ">", canRight ? 0xFF8A8A8A : 0xFF5A5A5A);
		int tabX = ox + 32;
		int tabW = 24;
		for (int i = start; i < end; i++) {
			boolean selected = i == itemPickTab;
			drawCreativeTab(g, tabX, ty, tabW, 20, tabs.get(i), selected, mouseX, mouseY);
			tabX += tabW + 3;
		}
	}

	/**
	 * Must mirror the tab layout in renderPickerTabs: each tab is 24 px wide with a 3 px gap,
	 * starting at ox + 32.
	 */
	private int pickerTabAt(double mouseX, double mouseY, List<PickerTab> tabs) {
		int ox = pickerX();
		int oy = pickerY();
		pickerW();
		int start = visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + 11);
		int ty = oy + 31;
		int tabX = ox + 32;
		int tabW = 24;
		for (int i = start; i < end; i++) {
			if (isHover(mouseX, mouseY, tabX, ty, tabW, 20))
				return i;
			tabX += tabW + 3;
		}
		return -1;
	}

	private int maxPickerScroll(int itemCount, int rows) {
		// Counts whole rows of 22 items minus the visible rows. For example, 300 items need
		// ceil(300 / 22) = 14 rows, and with 8 rows shown the scroll can reach 6. A result of 0
		// means everything fits.
		return Math.max(0, (int) Math.ceil((double) itemCount / pickerGridCols()) - rows);
	}

	private void drawPickerScrollBar(GuiGraphics g, int x, int y, int h, int maxScroll) {
		g.fill(x, y, x + 6, y + h, 0xFF6A6A6A);
		g.fill(x + 1, y + 1, x + 5, y + h - 1, 0xFFC6C6C6);
		// Returning here also keeps the thumb position below from dividing by a maxScroll of zero.
		if (maxScroll <= 0) {
			g.fill(x + 1, y + 1, x + 5, y + h - 1, 0xFF9A9A9A);
			return;
		}
		// The thumb shrinks as more rows scroll but never goes below 16 px. For example, with h =
		// 144 and maxScroll = 6 it is max(16, 144 / 7 = 20) = 20.
		int thumbH = Math.max(16, h / (maxScroll + 1));
		int thumbY = y + (h - thumbH) * itemPickScroll / maxScroll;
		g.fill(x + 1, thumbY, x + 5, thumbY + thumbH, 0xFF5F5F5F);
	}

	private int pickerScrollX(List<PickerTab> tabs) {
		int gridX = pickerX() + 8;
		return gridX + pickerGridCols() * 18 + 4;
	}

	private void updatePickerScrollFromMouse(double mouseY) {
		List<PickerTab> tabs = pickerTabs();
		int rows = pickerGridRows(tabs);
		int max = maxPickerScroll(filteredPickerItems().size(), rows);
		// With nothing to scroll, the offset is pinned to 0 so the ratio below never divides by
		// zero.
		if (max <= 0) {
			itemPickScroll = 0;
			return;
		}
		int gridY = pickerGridY(tabs);
		int h = rows * 18;
		int thumbH = Math.max(16, h / (max + 1));
		// The cursor is kept at the centre of the thumb. The Math.max guards against a zero-length
		// track when the thumb is as tall as the bar.
		double ratio = (mouseY - gridY - thumbH / 2.0) / Math.max(1.0, h - thumbH);
		itemPickScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	private void renderDeleteConfirm(GuiGraphics g, int mouseX, int mouseY) {
		int ox = leftPos + 108 + 55;
		int oy = topPos + 24 + 76;
		g.pose().pushPose();
		g.pose().translate(0, 0, 2500);
		g.fill(this.leftPos + 6, this.topPos + 20, this.leftPos + this.imageWidth - 6, this.topPos + this.imageHeight - 6, 0xCC000000);
		drawClassicPanel(g, ox, oy, 178, 74);
		g.drawCenteredString(this.font, "Delete this listing?", ox + 89, oy + 14, 0xFFFFFF);
		g.drawCenteredString(this.font, "Unsold stock returns to owner.", ox + 89, oy + 28, 0xFFFFFF);
		drawButton(g, ox + 30, oy + 50, 48, 16, "YES", 0xFF9B5555);
		drawButton(g, ox + 98, oy + 50, 50, 16, "BACK", 0xFF7E7E7E);
		g.pose().popPose();
	}

	private boolean handleDeleteConfirmClick(double mouseX, double mouseY) {
		int ox = leftPos + 108 + 55;
		int oy = topPos + 24 + 76;
		if (isHover(mouseX, mouseY, ox + 30, oy + 50, 48, 16)) {
			// The listing id is cleared after sending so the dialog closes. Unsold stock is
			// returned by the server, not by this screen.
			PacketDistributor.sendToServer(new MarketActionMessage("DELETE", confirmDeleteListingId, "", "", 0, 0, 0, 0));
			confirmDeleteListingId = "";
			return true;
		}
		if (isHover(mouseX, mouseY, ox + 98, oy + 50, 50, 16)) {
			confirmDeleteListingId = "";
			return true;
		}
		// Every click is consumed while the dialog is open, including clicks outside both buttons,
		// so nothing underneath reacts.
		return true;
	}

	private void renderDeleteShopConfirm(GuiGraphics g, int mouseX, int mouseY) {
		int ox = leftPos + 108 + 55;
		int oy = topPos + 24 + 76;
		g.pose().pushPose();
		g.pose().translate(0, 0, 2500);
		g.fill(this.leftPos + 6, this.topPos + 20, this.leftPos + this.imageWidth - 6, this.topPos + this.imageHeight - 6, 0xCC000000);
		drawClassicPanel(g, ox, oy, 178, 74);
		g.drawCenteredString(this.font, "Delete this shop?", ox + 89, oy + 18, 0xFFFFFF);
		drawButton(g, ox + 30, oy + 50, 48, 16, "OK", 0xFF9B5555);
		drawButton(g, ox + 98, oy + 50, 50, 16, "Cancel", 0xFF7E7E7E);
		g.pose().popPose();
	}

	private boolean handleDeleteShopConfirmClick(double mouseX, double mouseY) {
		int ox = leftPos + 108 + 55;
		int oy = topPos + 24 + 76;
		if (isHover(mouseX, mouseY, ox + 30, oy + 50, 48, 16)) {
			PacketDistributor.sendToServer(new MarketActionMessage("DELETE_SHOP", confirmDeleteShopId, "", "", 0, 0, 0, 0));
			confirmDeleteShopId = "";
			return true;
		}
		if (isHover(mouseX, mouseY, ox + 98, oy + 50, 50, 16)) {
			confirmDeleteShopId = "";
			return true;
		}
		return true;
	}

	private void renderBuyConfirm(GuiGraphics g, int mouseX, int mouseY) {
		MarketListing listing = findListing(pendingBuyListingId);
		if (listing == null) {
			// If the listing has disappeared, for example after it sold, the pending id is cleared
			// so the dialog stops drawing.
			pendingBuyListingId = "";
			return;
		}
		int panelW = 184;
		int panelH = 148;
		int ox = leftPos + imageWidth / 2 - panelW / 2;
		int oy = topPos + imageHeight / 2 - panelH / 2;
		g.pose().pushPose();
		// z = 8000 puts this dialog above the 2500-level picker and delete overlays.
		g.pose().translate(0, 0, 8000);
		g.fill(0, 0, this.width, this.height, 0xB0000000);
		drawClassicPanel(g, ox, oy, panelW, panelH);
		g.fill(ox + 4, oy + 4, ox + panelW - 4, oy + panelH - 4, 0xFFC6C6C6);
		drawCenteredStringFront(g, "Buy this item?", ox + panelW / 2, oy + 14, 0x303030);
		renderListingIcon(g, listing, ox + panelW / 2 - 16, oy + 34, 1.8f);
		drawCenteredStringFront(g, marqueeText(listingDisplayName(listing), 150), ox + panelW / 2, oy + 72, 0x303030);
		drawCenteredStringFront(g, "for", ox + panelW / 2, oy + 90, 0x303030);
		drawStackNameCountCentered(g, listing.priceStack, listing.priceStack.getCount(), ox + panelW / 2, oy + 102, 118, 0x303030);
		boolean buyHover = isHover(mouseX, mouseY, ox + 30, oy + 122, 52, 18);
		boolean backHover = isHover(mouseX, mouseY, ox + 102, oy + 122, 52, 18);
		drawButton(g, ox + 30, oy + 122, 52, 18, "Buy", buyHover ? 0xFF86B97A : 0xFF6F8A5F);
		drawButton(g, ox + 102, oy + 122, 52, 18, "Back", backHover ? 0xFF9A7171 : 0xFF7E6060);
		renderBuyDenyOverlay(g, ox, oy, panelW, panelH);
		g.pose().popPose();
	}

	private boolean handleBuyConfirmClick(double mouseX, double mouseY) {
		MarketListing listing = findListing(pendingBuyListingId);
		if (listing == null) {
			pendingBuyListingId = "";
			buyDenyTicks = 0;
			return true;
		}
		// 92 and 74 are half of the 184 x 148 panel in renderBuyConfirm. They must follow any
		// change to that size.
		int ox = leftPos + imageWidth / 2 - 92;
		int oy = topPos + imageHeight / 2 - 74;
		if (isHover(mouseX, mouseY, ox + 30, oy + 122, 52, 18)) {
			// The client checks first and shows the reason locally. The pending id is left set so
			// the dialog stays open under the deny overlay.
			String deny = localBuyDenyReason(listing);
			if (!deny.isBlank()) {
				showBuyDenyOverlay(deny);
				return true;
			}
			PacketDistributor.sendToServer(new MarketActionMessage("BUY", listing.id, "", "", 0, 0, 0, 0));
			pendingBuyListingId = "";
			return true;
		}
		if (isHover(mouseX, mouseY, ox + 102, oy + 122, 52, 18)) {
			pendingBuyListingId = "";
			buyDenyTicks = 0;
			return true;
		}
		return true;
	}

	private boolean handleItemPickerClick(double mouseX, double mouseY, int button) {
		// The search box is tested first so it can take focus before any tab or grid hit-test.
		if (itemPickerSearchBox.mouseClicked(mouseX, mouseY, button)) {
			itemPickerSearchBox.setFocused(true);
			return true;
		}
		int ox = pickerX();
		int oy = pickerY();
		int ow = pickerW();
		int ty = oy + 31;
		if (isHover(mouseX, mouseY, ox + ow - 44, oy + 5, 36, 18)) {
			closeItemPicker();
			return true;
		}
		List<PickerTab> tabs = pickerTabs();
		int start = visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + 11);
		// The arrow only acts when a page exists in that direction. Paging selects the first tab
		// of the new page and resets the grid scroll.
		if (isHover(mouseX, mouseY, ox + 10, ty, 18, 16) && start > 0) {
			itemPickTabPage--;
			itemPickTab = itemPickTabPage * 11;
			itemPickScroll = 0;
			return true;
		}
		// ox + ow - 28 equals the right arrow's drawn x (ox + ow - 10 - 18).
		if (isHover(mouseX, mouseY, ox + ow - 28, ty, 18, 16) && end < tabs.size()) {
			itemPickTabPage++;
			itemPickTab = itemPickTabPage * 11;
			itemPickScroll = 0;
			return true;
		}
		// The hit area is 8 px wide, slightly wider than the 6 px bar. Later drag handling depends
		// on draggingPickerScroll being set here.
		if (isHover(mouseX, mouseY, pickerScrollX(tabs), pickerGridY(tabs), 8, pickerGridRows(tabs) * 18)) {
			draggingPickerScroll = true;
			updatePickerScrollFromMouse(mouseY);
			return true;
		}
		int tab = pickerTabAt(mouseX, mouseY, tabs);
		if (tab >= 0) {
			itemPickTab = tab;
			itemPickScroll = 0;
			return true;
		}

		List<ResourceLocation> items = filteredPickerItems();
		int gridX = ox + 8;
		int gridY = pickerGridY(tabs);
		int rows = pickerGridRows(tabs);
		int cols = pickerGridCols();
		for (int i = 0; i < cols * rows; i++) {
			int idx = i + itemPickScroll * cols;
			if (idx >= items.size())
				break;
			int sx = gridX + (i % cols) * 18;
			int sy = gridY + (i / cols) * 18;
			if (isHover(mouseX, mouseY, sx, sy, 18, 18)) {
				ResourceLocation picked = items.get(idx);
				// An exact stack cached for this id takes priority over a plain id. Texture picks
				// are stored with a "texture:" prefix so they can be told apart from item ids.
				ItemStack specialStack = specialPickerStackCache.get(picked);
				if (specialStack != null && !specialStack.isEmpty())
					setPickedStack(specialStack);
				else
					setPickedItem(activePickerTab(tabs).textureTab() || isTextureLocation(picked) ? "texture:" + picked : picked.toString());
				closeItemPicker();
				return true;
			}
		}
		// Clicks that hit nothing are still consumed while the picker is open.
		return true;
	}

	private boolean clickItemChoice(EditBox box, ItemPickTarget target, double mouseX, double mouseY) {
		// The hit height is a fixed 18 px rather than the box's own height.
		if (box != null && isHover(mouseX, mouseY, box.getX(), box.getY(), box.getWidth(), 18)) {
			openItemPicker(target);
			return true;
		}
		return false;
	}

}
