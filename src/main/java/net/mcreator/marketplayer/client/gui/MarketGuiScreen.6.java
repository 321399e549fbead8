package net.mcreator.marketplayer.client.gui;

import java.util.List;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketShop;
import net.mcreator.marketplayer.network.MarketActionMessage;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private final int x, y;
	private final Player entity;
	private int leftScroll = 0;
	private int rightScroll = 0;
	private int invScroll = 0;
	private String selectedShopId = "";
	private Mode mode = Mode.MAIN;

	private EditBox shopNameBox, shopIconBox, sellItemBox, sellAmountBox, priceItemBox, priceAmountBox, stockBox, commandBox, customNameBox;
	private String serverIconValue = "";
	private int selectedInventorySlot = -1;
	private String errorText = "";
	private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;
	private String confirmDeleteListingId = "";
	private String confirmDeleteShopId = "";
	private String pendingBuyListingId = "";
	private String selectedServerSellStackValue = "";
	private String selectedPriceStackValue = "";
	private String selectedServerIconStackValue = "";
	private boolean draggingListingScroll = false;
	private String rewardInfoListingId = "";
	private int rewardInfoScroll = 0;

	private enum Mode {
		MAIN, ADD_SHOP, ADD_PLAYER_LISTING, ADD_SERVER_LISTING
	}

	private enum ItemPickTarget {
		NONE, SHOP_ICON, SERVER_SELL, SERVER_ICON, PRICE
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Recompute box positions first so every hit test below uses the layout of the current
		// mode.
		layoutEditBoxes();
		if (isHover(mouseX, mouseY, leftPos + imageWidth - 22, topPos + 7, 14, 14)) {
			minecraft.player.closeContainer();
			return true;
		}
		// Open overlays are checked in this order and each swallows the click, so only the topmost
		// dialog reacts. The close button above stays usable even while one is open.
		if (!confirmDeleteListingId.isBlank()) {
			return handleDeleteConfirmClick(mouseX, mouseY);
		}
		if (!confirmDeleteShopId.isBlank()) {
			return handleDeleteShopConfirmClick(mouseX, mouseY);
		}
		if (!pendingBuyListingId.isBlank()) {
			return handleBuyConfirmClick(mouseX, mouseY);
		}
		if (itemPickTarget != ItemPickTarget.NONE) {
			return handleItemPickerClick(mouseX, mouseY, button);
		}
		if (!rewardInfoListingId.isBlank()) {
			return handleRewardInfoClick(mouseX, mouseY);
		}
		if (mode == Mode.MAIN) {
			// The add and delete shop buttons only react for a creative admin, and delete only
			// arms the confirmation for a server shop.
			if (isCreativeAdmin() && isHover(mouseX, mouseY, leftPos + 86, topPos + 8, 24, 14)) {
				setMode(Mode.ADD_SHOP);
				return true;
			}
			if (isCreativeAdmin() && isHover(mouseX, mouseY, leftPos + 113, topPos + 8, 24, 14)) {
				MarketShop selected = ClientMarketCache.findShop(selectedShopId);
				if (selected != null && selected.serverShop) {
					confirmDeleteShopId = selected.id;
				} else {
					showGlobalAlertOverlay("Cannot delete player shop");
				}
				return true;
			}
			// The claim button exists only while payments are pending, so it cannot be hit when
			// there is nothing to claim.
			if (ClientMarketCache.pendingPaymentCount > 0 && isHover(mouseX, mouseY, leftPos + imageWidth - 92, topPos + 8, 82, 14)) {
				PacketDistributor.sendToServer(new MarketActionMessage("CLAIM", "", "", "", 0, 0, 0, 0));
				return true;
			}
			if (handleShopScrollClick(mouseX, mouseY))
				return true;
			if (handleShopClick(mouseX, mouseY))
				return true;
			if (handleListingScrollClick(mouseX, mouseY))
				return true;
			if (handleListingClick(mouseX, mouseY, button))
				return true;
		}
		if (mode == Mode.ADD_SHOP)
			return handleAddShopClick(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
		if (mode == Mode.ADD_PLAYER_LISTING)
			return handleAddPlayerListingClick(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
		if (mode == Mode.ADD_SERVER_LISTING)
			return handleAddServerListingClick(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
		return super.mouseClicked(mouseX, mouseY, button);
	}

	private void setMode(Mode newMode) {
		mode = newMode;
		errorText = "";
		if (newMode == Mode.ADD_PLAYER_LISTING) {
			selectedInventorySlot = -1;
			invScroll = 0;
			sellAmountBox.setValue("0");
			priceAmountBox.setValue("0");
			priceItemBox.setValue("");
		}
		if (newMode == Mode.ADD_SERVER_LISTING) {
			selectedInventorySlot = -1;
			invScroll = 0;
			sellItemBox.setValue("");
			sellAmountBox.setValue("0");
			priceAmountBox.setValue("0");
			priceItemBox.setValue("");
			stockBox.setValue("0");
			commandBox.setValue("");
			customNameBox.setValue("");
			serverIconValue = "";
			selectedServerSellStackValue = "";
			selectedPriceStackValue = "";
			selectedServerIconStackValue = "";
		}
		layoutEditBoxes();
	}

	private boolean handleShopClick(double mouseX, double mouseY) {
		int x = leftPos + 10 + 5;
		int y = topPos + 24 + 6;
		int rowH = shopRowH();
		int visibleRows = getVisibleShopRows();
		for (int i = 0; i < visibleRows; i++) {
			int idx = i + leftScroll;
			if (idx >= ClientMarketCache.shops.size())
				break;
			int yy = y + i * rowH;
			MarketShop shop = ClientMarketCache.shops.get(idx);
			int ax = x - 20;
			boolean selected = shop.id.equals(selectedShopId);
			// The move arrows sit 20 px left of the row and are live only on the selected shop for
			// an admin. The upper arrow sends -1 and the lower one sends +1.
			if (isCreativeAdmin() && selected && isHover(mouseX, mouseY, ax, yy - 7, 16, 16)) {
				PacketDistributor.sendToServer(new MarketActionMessage("MOVE_SHOP", shop.id, "", "", -1, 0, 0, 0));
				return true;
			}
			if (isCreativeAdmin() && selected && isHover(mouseX, mouseY, ax, yy + 12, 16, 16)) {
				PacketDistributor.sendToServer(new MarketActionMessage("MOVE_SHOP", shop.id, "", "", 1, 0, 0, 0));
				return true;
			}
			if (isHover(mouseX, mouseY, x, yy, 84, Math.max(20, rowH - 4))) {
				selectedShopId = shop.id;
				// The new shop has its own listing count, so the old listing scroll could be out
				// of range.
				rightScroll = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * The extra 1 is the "add" tile shown after the last listing when adding is allowed.
	 */
	private int listingVisualCount(int listingCount, boolean canAdd) {
		return Math.max(0, listingCount + (canAdd ? 1 : 0));
	}

	/**
	 * Tiles are laid out 4 per row with 2 rows visible. For example, 9 listings plus the add tile
	 * gives 10 tiles, ceil(10/4)=3 rows, so the maximum scroll is 1.
	 */
	private int maxListingScroll(int visualCount) {
		return Math.max(0, (int) Math.ceil(visualCount / 4.0) - 2);
	}

	private int maxListingScrollForCurrentShop() {
		MarketShop shop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(shop);
		return maxListingScroll(listingVisualCount(orderedListingsForShop(selectedShopId).size(), canAdd));
	}

	private int listingScrollX() {
		return leftPos + imageWidth - 20;
	}

	private int listingScrollY() {
		return topPos + 24 + 8;
	}

	private int listingScrollH() {
		return imageHeight - 24 - 34;
	}

	private void renderListingScrollBar(GuiGraphics g, int visualCount) {
		int x = listingScrollX();
		int y = listingScrollY();
		int h = listingScrollH();
		int max = maxListingScroll(visualCount);
		g.fill(x, y, x + 7, y + h, 0xFF555555);
		g.fill(x + 1, y + 1, x + 7 - 1, y + h - 1, 0xFFC6C6C6);
		if (max <= 0) {
			g.fill(x + 1, y + 1, x + 7 - 1, y + h - 1, 0xFF9A9A9A);
			return;
		}
		// The thumb is never shorter than 20 px. The division below is reached only when max > 0.
		int thumbH = Math.max(20, h / (max + 1));
		int thumbY = y + (h - thumbH) * rightScroll / max;
		g.fill(x + 1, thumbY, x + 7 - 1, thumbY + thumbH, 0xFF4F4F4F);
	}

	private boolean handleListingScrollClick(double mouseX, double mouseY) {
		if (!isHover(mouseX, mouseY, listingScrollX(), listingScrollY(), 7, listingScrollH()))
			return false;
		draggingListingScroll = true;
		updateListingScrollFromMouse(mouseY);
		return true;
	}

	private void updateListingScrollFromMouse(double mouseY) {
		int max = maxListingScrollForCurrentShop();
		if (max <= 0) {
			rightScroll = 0;
			return;
		}
		int y = listingScrollY();
		int h = listingScrollH();
		int thumbH = Math.max(20, h / (max + 1));
		// Centres the thumb on the cursor. The max(1.0) keeps the divisor positive when the thumb
		// fills the track, and the result is clamped to 0..max.
		double ratio = (mouseY - y - thumbH / 2.0) / Math.max(1.0, h - thumbH);
		rightScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	private boolean handleListingClick(double mouseX, double mouseY, int button) {
		int sx = leftPos + 108 + 6;
		int sy = topPos + 24 + 10;
		java.util.List<MarketListing> list = orderedListingsForShop(selectedShopId);
		MarketShop shop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(shop);
		int maxItems = 4 * 2;
		for (int i = 0; i < maxItems; i++) {
			// rightScroll counts rows, so each step skips 4 tiles. The tiles are 75x92 on a 78x95
			// pitch.
			int idx = rightScroll * 4 + i;
			int x = sx + (i % 4) * 78;
			int y = sy + (i / 4) * 95;
			if (isHover(mouseX, mouseY, x, y, 75, 92)) {
				if (idx < list.size()) {
					MarketListing listing = list.get(idx);
					boolean hasRewardInfo = hasRewardInfo(listing);
					if (hasRewardInfo && isHover(mouseX, mouseY, x + 75 - 17, y + 3, 15, 13)) {
						rewardInfoListingId = listing.id;
						rewardInfoScroll = 0;
						return true;
					}
					if (canEditListing(listing)) {
						// When the info button is present it takes the top corner, and restock and
						// delete shift down 15 px under it.
						int editStartY = hasRewardInfo ? y + 18 : y + 3;
						if (isHover(mouseX, mouseY, x + 75 - 17, editStartY, 15, 13)) {
							PacketDistributor.sendToServer(new MarketActionMessage("RESTOCK", listing.id, "", "", 0, 0, 0, 0));
							return true;
						}
						if (isHover(mouseX, mouseY, x + 75 - 17, editStartY + 15, 15, 13)) {
							confirmDeleteListingId = listing.id;
							return true;
						}
					}
					if (isHover(mouseX, mouseY, x + 4, y + 68, 67, 20)) {
						pendingBuyListingId = listing.id;
						return true;
					}
				} else if (idx == list.size() && canAdd) {
					if (shop != null && shop.serverShop) {
						setMode(Mode.ADD_SERVER_LISTING);
					} else {
						// Player shops may charge diamonds for another slot, so the form is not
						// opened unless the player can already pay.
						int fee = playerSlotUnlockCost(list.size());
						if (fee > 0 && playerDiamondCount() < fee) {
							showGlobalAlertOverlay("Need Diamond");
							return true;
						}
						setMode(Mode.ADD_PLAYER_LISTING);
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean handleAddShopClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(shopIconBox, ItemPickTarget.SHOP_ICON, mouseX, mouseY))
			return true;
		if (clickEditBox(shopNameBox, mouseX, mouseY, button, shopNameBox))
			return true;
		int x = leftPos + 108 + 14;
		int y = topPos + 24 + 12;
		if (isHover(mouseX, mouseY, x, y + 112, 78, 18)) {
			String iconId = resolveClientItemId(shopIconBox.getValue());
			if (iconId == null) {
				errorText = "Check icon item.";
				return true;
			}
			PacketDistributor.sendToServer(new MarketActionMessage("CREATE_SERVER_SHOP", shopNameBox.getValue(), iconId, "", 0, 0, 0, 0));
			setMode(Mode.MAIN);
			return true;
		}
		if (isHover(mouseX, mouseY, x + 86, y + 112, 58, 18)) {
			setMode(Mode.MAIN);
			return true;
		}
		// Clicking empty space drops focus from the name box and lets the click reach the base
		// screen.
		clearBoxFocus(shopNameBox);
		return false;
	}

	private boolean handleAddPlayerListingClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(priceItemBox, ItemPickTarget.PRICE, mouseX, mouseY))
			return true;
		int x = leftPos + 18;
		int y = topPos + 24 + 36;
		// 36 visible slots make 4 rows of 9. invScroll counts rows, so each step moves 9 slots.
		for (int i = 0; i < 36; i++) {
			int slot = i + invScroll * 9;
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % 9) * 18;
			int sy = y + (i / 9) * 18;
			// Empty slots cannot be picked as the item to sell.
			if (isHover(mouseX, mouseY, sx, sy, 18, 18) && !entity.getInventory().items.get(slot).isEmpty()) {
				selectedInventorySlot = slot;
				clearBoxFocus(sellAmountBox, priceAmountBox);
				return true;
			}
		}
		if (clickEditBox(sellAmountBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, priceItemBox))
			return true;
		if (clickEditBox(priceAmountBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, priceItemBox))
			return true;
		int finalY = topPos + imageHeight - 34;
		if (isHover(mouseX, mouseY, x + 278, finalY - 3, 72, 20)) {
			int amount = parseInt(sellAmountBox.getValue(), 0);
			int price = parseInt(priceAmountBox.getValue(), 0);
			int total = countSelectedInventoryTotal();
			String priceId = resolveClientItemId(priceItemBox.getValue());
			// Only the first failing check is reported, so put the cheaper or more basic checks
			// earlier.
			if (selectedInventorySlot < 0)
				errorText = "Select item first.";
			else if (total <= 0)
				errorText = "No stock available.";
			else if (amount <= 0)
				errorText = "Set sell amount.";
			else if (price <= 0 || priceId == null)
				errorText = "Set price first.";
			else if (currentAddSlotDiamondCost() > 0 && playerDiamondCount() < currentAddSlotDiamondCost()) {
				errorText = "Need Diamond";
				showGlobalAlertOverlay("Need Diamond");
			} else {
				// Non-admins cannot list more than they hold, and the box is updated to show the
				// clamped amount. Admins may exceed their stock.
				if (!isCreativeAdmin() && amount > total) {
					amount = total;
					sellAmountBox.setValue(String.valueOf(total));
				}
				PacketDistributor.sendToServer(new MarketActionMessage("ADD_PLAYER_LISTING", priceId, "", "", selectedInventorySlot, amount, price, 0));
				setMode(Mode.MAIN);
			}
			return true;
		}
		if (isHover(mouseX, mouseY, x + 360, finalY - 3, 48, 20)) {
			setMode(Mode.MAIN);
			return true;
		}
		clearBoxFocus(sellAmountBox, priceAmountBox);
		return false;
	}

	private boolean handleServerInventorySlotClick(double mouseX, double mouseY) {
		int x = leftPos + 18;
		int y = topPos + 24 + 36;
		for (int i = 0; i < 36; i++) {
			int slot = i + invScroll * 9;
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % 9) * 18;
			int sy = y + (i / 9) * 18;
			if (!isHover(mouseX, mouseY, sx, sy, 18, 18))
				continue;
			ItemStack stack = entity.getInventory().items.get(slot);
			// An empty slot still consumes the click but leaves the current selection unchanged.
			if (stack.isEmpty())
				return true;
			ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (itemId == null)
				return true;
			selectedInventorySlot = slot;
			sellItemBox.setValue(itemId.toString());
			// A sell item and a command are alternatives. Picking an item clears the command, and
			// focusing the command box clears the item.
			commandBox.setValue("");
			// The stack count and a stock of 1 are filled in only when those fields are unset, so
			// values the user typed are kept.
			if (parseInt(sellAmountBox.getValue(), 0) <= 0)
				sellAmountBox.setValue(String.valueOf(Math.max(1, stack.getCount())));
			if (parseInt(stockBox.getValue(), 0) <= 0)
				stockBox.setValue("1");
			errorText = "";
			clearBoxFocus(sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox);
			return true;
		}
		return false;
	}

	private boolean handleAddServerListingClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(sellItemBox, ItemPickTarget.SERVER_SELL, mouseX, mouseY)) {
			// Choosing a sell item from the picker also discards any command, matching the rule
			// for inventory picks.
			commandBox.setValue("");
			return true;
		}
		if (clickItemChoice(priceItemBox, ItemPickTarget.PRICE, mouseX, mouseY))
			return true;
		if (handleServerInventorySlotClick(mouseX, mouseY))
			return true;
		int x = leftPos + 18;
		int finalY = topPos + imageHeight - 34;
		if (isHover(mouseX, mouseY, x, finalY - 3, 20, 20)) {
			openItemPicker(ItemPickTarget.SERVER_ICON);
			return true;
		}
		if (clickEditBox(sellAmountBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox))
			return true;
		if (clickEditBox(priceAmountBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox))
			return true;
		if (clickEditBox(stockBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox))
			return true;
		if (clickEditBox(commandBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox)) {
			sellItemBox.setValue("");
			return true;
		}
		if (clickEditBox(customNameBox, mouseX, mouseY, button, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox))
			return true;
		if (isHover(mouseX, mouseY, x + 278, finalY - 3, 72, 20)) {
			int sellAmount = parseInt(sellAmountBox.getValue(), 0);
			int priceAmount = parseInt(priceAmountBox.getValue(), 0);
			int stock = parseInt(stockBox.getValue(), 0);
			String command = commandBox.getValue() == null ? "" : commandBox.getValue().trim();
			String sellId = resolveClientItemId(sellItemBox.getValue());
			String priceId = resolveClientItemId(priceItemBox.getValue());
			// A command-only listing is sent with the command block as its sell item, so the check
			// below still needs an item id.
			if (sellId == null && !command.isBlank())
				sellId = "minecraft:command_block";
			// A missing or non-positive sell amount defaults to 1 instead of being rejected.
			if (sellAmount <= 0)
				sellAmount = 1;
			if (sellId == null || priceId == null || priceAmount <= 0 || stock <= 0) {
				errorText = "Check item, price, and stock.";
				return true;
			}
			String encoded = encodeServerListing(priceId, command, customNameBox.getValue(), serverIconValue, selectedServerSellStackValue, selectedPriceStackValue);
			// The source slot is sent only while the sell item still matches the selected slot's
			// item. After the item is changed through the picker or the id box, -1 is sent.
			int sourceSlot = selectedInventorySlot >= 0 && sellId.equals(selectedInventoryItemId()) ? selectedInventorySlot : -1;
			PacketDistributor.sendToServer(new MarketActionMessage("ADD_SERVER_LISTING", selectedShopId, sellId, encoded, sellAmount, priceAmount, stock, sourceSlot));
			setMode(Mode.MAIN);
			return true;
		}
		if (isHover(mouseX, mouseY, x + 360, finalY - 3, 48, 20)) {
			setMode(Mode.MAIN);
			return true;
		}
		clearBoxFocus(sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox);
		return false;
	}

}
