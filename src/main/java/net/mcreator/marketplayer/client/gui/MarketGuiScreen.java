package net.mcreator.marketplayer.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.MarketShop;
import net.mcreator.marketplayer.network.MarketActionMessage;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private static final int LEFT_PANEL_X = 10;
	private static final int LEFT_PANEL_Y = 24;
	private static final int LEFT_PANEL_W = 94;
	private static final int SHOP_ROW_MIN_H = 24;

	private static final int RIGHT_PANEL_X = 108;
	private static final int RIGHT_PANEL_Y = 24;
	private static final int CARD_W = 75;
	private static final int CARD_H = 92;
	private static final int CARD_GAP = 3;
	private static final int LISTING_GRID_INSET = 6;
	private static final int LISTING_SCROLL_W = 7;
	private static final int FREE_PLAYER_LISTING_SLOTS = 8;
	private static final int SLOT_UNLOCK_STEP_DIAMONDS = 5;

	private static final int CARD_COLS = 4;
	private static final int CARD_ROWS = 2;
	private static final int PLAYER_INV_COLS = 9;
	private static final int PLAYER_INV_ROWS = 4;
	private static final int PLAYER_INV_SLOT = 18;
	private static final int PICKER_COLS = 22;
	private static final int PICKER_ROWS = 8;
	private static final int PICKER_SLOT = 18;
	private static final int PICKER_TAB_PAGE_SIZE = 11;
	private static final int REWARD_INFO_W = 238;
	private static final int REWARD_INFO_H = 166;
	private static final int REWARD_INFO_VIEW_H = 104;
	private static final int FRONT_TOOLTIP_Z = 9000;
	private static final int FRONT_ALERT_Z = 9200;
	private static final String NOT_ENOUGH_RESOURCE_TEXT = "Not Enough resource!";
	private static final String[] ALL_TAB_TRADE_PRIORITY = {"lost_saga_item:peso", "emerald", "diamond", "gold_ingot",
			"iron_ingot", "copper_ingot", "lapis_lazuli", "amethyst", "amethyst_shard", "quartz_ore", "quartz",
			"nether_quartz_ore", "netherite_ingot", "blaze_powder", "blaze_stick", "blaze_rod", "stick",
			"emerald_block", "diamond_block", "gold_block", "iron_block", "copper_block", "lapis_block",
			"amethyst_block", "quartz_block", "netherite_block", "coal", "charcoal", "coal_block", "redstone",
			"redstone_block", "raw_iron", "raw_gold", "raw_copper", "raw_iron_block", "raw_gold_block",
			"raw_copper_block", "netherite_scrap", "ancient_debris", "obsidian", "crying_obsidian", "glowstone_dust",
			"glowstone", "magma_cream", "slime_ball", "ender_pearl", "ender_eye", "ghast_tear", "phantom_membrane",
			"shulker_shell", "echo_shard", "prismarine_shard", "prismarine_crystals", "heart_of_the_sea",
			"nautilus_shell", "nether_star", "leather", "rabbit_hide", "feather", "string", "bone", "bone_meal",
			"gunpowder", "rotten_flesh", "spider_eye", "fermented_spider_eye", "ink_sac", "glow_ink_sac", "paper",
			"book", "writable_book", "enchanted_book", "potion", "splash_potion", "lingering_potion", "tipped_arrow",
			"name_tag", "saddle", "lead", "experience_bottle", "wheat", "wheat_seeds", "carrot", "potato",
			"baked_potato", "beetroot", "beetroot_seeds", "melon_slice", "melon", "pumpkin", "sugar_cane", "bamboo",
			"cactus", "kelp", "dried_kelp", "apple", "golden_apple", "enchanted_golden_apple", "golden_carrot", "bread",
			"beef", "cooked_beef", "porkchop", "cooked_porkchop", "chicken", "cooked_chicken", "mutton",
			"cooked_mutton", "rabbit", "cooked_rabbit", "cod", "cooked_cod", "salmon", "cooked_salmon", "honeycomb",
			"honey_bottle", "egg", "milk_bucket", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log",
			"dark_oak_log", "mangrove_log", "cherry_log", "oak_planks", "spruce_planks", "birch_planks",
			"jungle_planks", "acacia_planks", "dark_oak_planks", "stone", "cobblestone", "deepslate",
			"cobbled_deepslate", "granite", "diorite", "andesite", "dirt", "grass_block", "sand", "red_sand", "gravel",
			"clay", "brick", "bricks", "glass", "torch", "lantern", "chest", "barrel", "furnace", "crafting_table",
			"anvil", "shield", "diamond_sword", "diamond_pickaxe", "diamond_axe", "diamond_shovel", "diamond_hoe",
			"netherite_sword", "netherite_pickaxe", "netherite_axe", "netherite_shovel", "netherite_hoe", "bow",
			"crossbow", "arrow", "totem_of_undying", "elytra", "firework_rocket"};

	private enum Mode {
		MAIN,
		ADD_SHOP,
		ADD_PLAYER_LISTING,
		ADD_SERVER_LISTING
	}

	private enum ItemPickTarget {
		NONE,
		SHOP_ICON,
		SERVER_SELL,
		SERVER_ICON,
		PRICE
	}

	private record ItemSuggestion(String id, String label) {
	}

	private record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab, boolean textureTab) {
	}

	private final Level world;
	private final int x, y, z;
	private final Player entity;

	private int leftScroll = 0;
	private int rightScroll = 0;
	private int invScroll = 0;
	private String selectedShopId = "";
	private Mode mode = Mode.MAIN;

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
	private EditBox itemPickerSearchBox;

	private int selectedInventorySlot = -1;
	private String errorText = "";
	private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;
	private int itemPickTab = 0;
	private int itemPickScroll = 0;
	private int itemPickTabPage = 0;
	/**
	 * An empty id means no delete confirmation is open. Rendering tests these with isBlank.
	 */
	private String confirmDeleteListingId = "";
	private String confirmDeleteShopId = "";
	private String pendingBuyListingId = "";
	private String floatingOverlayText = "";
	private int floatingOverlayTicks = 0;
	private String buyDenyText = "";
	private int buyDenyTicks = 0;
	private String globalAlertText = "";
	private int globalAlertTicks = 0;
	private List<Component> queuedTooltipLines = List.of();
	private ItemStack queuedTooltipStack = ItemStack.EMPTY;
	private int queuedTooltipMouseX = 0;
	private int queuedTooltipMouseY = 0;
	private boolean draggingPickerScroll = false;
	private List<PickerTab> cachedPickerTabs = null;
	private ItemPickTarget cachedPickerTabsTarget = ItemPickTarget.NONE;
	private String cachedFilteredItemsKey = "";
	private List<ResourceLocation> cachedFilteredItems = new ArrayList<>();
	private final Map<ResourceLocation, ItemStack> pickerStackCache = new LinkedHashMap<>();
	private final Map<ResourceLocation, ItemStack> specialPickerStackCache = new LinkedHashMap<>();
	private String selectedServerSellStackValue = "";
	private String selectedPriceStackValue = "";
	private String selectedServerIconStackValue = "";
	private boolean draggingListingScroll = false;
	private boolean draggingLeftShopScroll = false;
	private String rewardInfoListingId = "";
	private int rewardInfoScroll = 0;

	public MarketGuiScreen(MarketGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		// These must be set before init, because the container screen centres leftPos and topPos
		// from imageWidth and imageHeight there.
		this.imageWidth = 452;
		this.imageHeight = 252;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void init() {
		super.init();
		// Each init asks the server for fresh market data. The reply arrives later, so
		// ensureSelectedShop here sees whatever the cache already holds, and renderMain repeats it
		// every frame to catch up.
		PacketDistributor.sendToServer(new MarketActionMessage("REFRESH", "", "", "", 0, 0, 0, 0));
		ensureSelectedShop();
		// init also runs again on resize, and each run builds new boxes holding the default values
		// below.
		createEditBoxes();
		layoutEditBoxes();
	}

	private void createEditBoxes() {
		shopNameBox = new EditBox(this.font, 0, 0, 170, 18, Component.literal("Shop name"));
		shopNameBox.setMaxLength(32);
		shopNameBox.setValue("Server Shop");

		shopIconBox = new EditBox(this.font, 0, 0, 170, 18, Component.literal("Icon item"));
		shopIconBox.setMaxLength(128);
		shopIconBox.setValue("minecraft:chest");

		sellItemBox = new EditBox(this.font, 0, 0, 170, 18, Component.literal("Sell item"));
		sellItemBox.setMaxLength(128);

		sellAmountBox = new EditBox(this.font, 0, 0, 54, 18, Component.literal("Amount"));
		sellAmountBox.setMaxLength(10);
		sellAmountBox.setValue("0");

		priceItemBox = new EditBox(this.font, 0, 0, 120, 18, Component.literal("Price item"));
		priceItemBox.setMaxLength(128);
		priceItemBox.setValue("");

		priceAmountBox = new EditBox(this.font, 0, 0, 50, 18, Component.literal("Price"));
		priceAmountBox.setMaxLength(10);
		priceAmountBox.setValue("0");

		stockBox = new EditBox(this.font, 0, 0, 54, 18, Component.literal("Stock"));
		stockBox.setMaxLength(10);
		stockBox.setValue("0");

		commandBox = new EditBox(this.font, 0, 0, 220, 18, Component.literal("Command"));
		commandBox.setMaxLength(512);
		commandBox.setValue("");

		customNameBox = new EditBox(this.font, 0, 0, 220, 18, Component.literal("Display name"));
		customNameBox.setMaxLength(48);
		customNameBox.setValue("");

		itemPickerSearchBox = new EditBox(this.font, 0, 0, 114, 18, Component.literal("Search item"));
		itemPickerSearchBox.setMaxLength(64);
	}

	private void layoutEditBoxes() {
		// This can be called before init has created the boxes, so it does nothing until they
		// exist.
		if (shopNameBox == null) return;

		if (mode == Mode.ADD_SHOP) {
			int x = this.leftPos + RIGHT_PANEL_X + 14;
			int y = this.topPos + RIGHT_PANEL_Y + 34;
			setBox(shopNameBox, x, y, 185, 18);
			setBox(shopIconBox, x, y + 42, 185, 18);
		} else if (mode == Mode.ADD_PLAYER_LISTING) {
			int x = this.leftPos + 18;
			int sellY = this.topPos + RIGHT_PANEL_Y + 126;
			int priceY = sellY + 28;
			setBox(sellAmountBox, x + 32, sellY - 3, 44, 18);
			setBox(priceAmountBox, x + 32, priceY - 3, 44, 18);
			setBox(priceItemBox, x + 82, priceY - 3, 176, 18);
		} else if (mode == Mode.ADD_SERVER_LISTING) {
			int x = this.leftPos + 18;
			int sellY = this.topPos + RIGHT_PANEL_Y + 126;
			int priceY = sellY + 28;
			setBox(sellAmountBox, x + 32, sellY - 3, 44, 18);
			setBox(sellItemBox, x + 82, sellY - 3, 176, 18);
			setBox(commandBox, x + 272, sellY - 3, 150, 18);
			setBox(priceAmountBox, x + 32, priceY - 3, 44, 18);
			setBox(priceItemBox, x + 82, priceY - 3, 176, 18);
			setBox(stockBox, x + 310, priceY - 3, 44, 18);
			setBox(customNameBox, x + 26, this.topPos + this.imageHeight - 37, 220, 18);
		}
	}

	private void setBox(EditBox box, int x, int y, int width, int height) {
		box.setX(x);
		box.setY(y);
		box.setWidth(width);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// The tooltip is cleared each frame. Panels drawn below may queue one, and it is drawn
		// near the end so it sits above every panel and dialog.
		queuedTooltipLines = List.of();
		queuedTooltipStack = ItemStack.EMPTY;

		// Layout runs every frame, so a mode change moves the boxes without another init.
		layoutEditBoxes();
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		super.render(guiGraphics, mouseX, mouseY, partialTicks);

		if (mode == Mode.MAIN) {
			renderMain(guiGraphics, mouseX, mouseY, partialTicks);
		} else if (mode == Mode.ADD_SHOP) {
			renderAddShop(guiGraphics, mouseX, mouseY, partialTicks);
		} else if (mode == Mode.ADD_PLAYER_LISTING) {
			renderAddPlayerListing(guiGraphics, mouseX, mouseY, partialTicks);
		} else if (mode == Mode.ADD_SERVER_LISTING) {
			renderAddServerListing(guiGraphics, mouseX, mouseY, partialTicks);
		}

		// These dialogs are drawn in this order, so later ones cover earlier ones. The reward info
		// panel ends up above the item picker, and the picker above the confirm dialogs. A blank
		// id means the dialog is closed.
		if (!confirmDeleteListingId.isBlank()) {
			renderDeleteConfirm(guiGraphics, mouseX, mouseY);
		}
		if (!confirmDeleteShopId.isBlank()) {
			renderDeleteShopConfirm(guiGraphics, mouseX, mouseY);
		}
		if (!pendingBuyListingId.isBlank()) {
			renderBuyConfirm(guiGraphics, mouseX, mouseY);
		}
		if (itemPickTarget != ItemPickTarget.NONE) {
			renderItemPicker(guiGraphics, mouseX, mouseY, partialTicks);
		}
		if (!rewardInfoListingId.isBlank()) {
			renderRewardInfoPanel(guiGraphics, mouseX, mouseY);
		}

		renderOptionalPesoWalletBar(guiGraphics);
		renderFloatingOverlay(guiGraphics);
		renderCloseButton(guiGraphics, mouseX, mouseY);
		renderQueuedTooltip(guiGraphics, mouseX, mouseY);
		// The global alert is drawn after the tooltip so it stays in front of it.
		renderGlobalAlertOverlay(guiGraphics);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int x0 = this.leftPos;
		int y0 = this.topPos;

		drawClassicPanel(guiGraphics, x0, y0, imageWidth, imageHeight);
		if (mode == Mode.MAIN) {
			// Both panels stop 10 px above the bottom edge of the window.
			drawClassicPanel(guiGraphics, x0 + LEFT_PANEL_X, y0 + LEFT_PANEL_Y, LEFT_PANEL_W, imageHeight - LEFT_PANEL_Y - 10);
			drawClassicPanel(guiGraphics, x0 + RIGHT_PANEL_X, y0 + RIGHT_PANEL_Y, imageWidth - RIGHT_PANEL_X - 10, imageHeight - RIGHT_PANEL_Y - 10);
		} else {
			drawClassicPanel(guiGraphics, x0 + 10, y0 + 24, imageWidth - 20, imageHeight - 24 - 10);
		}
	}

	private void renderMain(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		ensureSelectedShop();
		int x0 = this.leftPos;
		int y0 = this.topPos;

		g.drawString(this.font, "Market", x0 + 12, y0 + 10, 0xFFFFFF, false);
		if (isCreativeAdmin()) {
			drawButton(g, x0 + 86, y0 + 8, 24, 14, "+", 0xFF7E7E7E);
			drawButton(g, x0 + 113, y0 + 8, 24, 14, "D", 0xFF9B5555);
		}
		// The claim button appears only while the cache reports at least one pending payment.
		if (ClientMarketCache.pendingPaymentCount > 0) {
			drawButton(g, x0 + imageWidth - 92, y0 + 8, 82, 14, "Claim Pay", 0xFF6F8A5F);
		}

		renderShopList(g, mouseX, mouseY);
		renderListingGrid(g, mouseX, mouseY, partialTicks);
	}

	private void renderShopList(GuiGraphics g, int mouseX, int mouseY) {
		int x = this.leftPos + LEFT_PANEL_X + 5;
		int y = this.topPos + LEFT_PANEL_Y + 6;
		int rowH = shopRowH();
		int visibleRows = getVisibleShopRows();
		List<MarketShop> shops = ClientMarketCache.shops;

		for (int i = 0; i < visibleRows; i++) {
			// leftScroll is the index of the first shop shown. The loop stops early when the list
			// ends before the visible rows are filled.
			int idx = i + leftScroll;
			if (idx >= shops.size()) break;
			MarketShop shop = shops.get(idx);
			int yy = y + i * rowH;
			boolean selected = shop.id.equals(selectedShopId);

			// Rows are at least 20 px tall so the 18 px icon slot always fits inside.
			drawShopRowButton(g, x, yy, 84, Math.max(20, rowH - 4), selected);
			drawClassicSlot(g, x + 1, yy + 1, 18, 18, false);
			renderShopIcon(g, shop, x + 2, yy + 2);

			// The reorder arrows appear only for a creative admin, and only on the selected row.
			// They are placed 20 px left of the row, one above and one below its centre.
			if (isCreativeAdmin() && selected) {
				int ax = x - 20;
				int arrowSize = 16;
				int upY = yy - 7;
				int downY = yy + 12;
				drawMiniArrowButton(g, ax, upY, arrowSize, arrowSize, true, isHover(mouseX, mouseY, ax, upY, arrowSize, arrowSize));
				drawMiniArrowButton(g, ax, downY, arrowSize, arrowSize, false, isHover(mouseX, mouseY, ax, downY, arrowSize, arrowSize));
			}

			int labelX = x + 23;
			drawShopName(g, shop, labelX, yy + 6, 56, selected);
		}

		renderShopScrollBar(g, mouseX, mouseY);
	}

	private void drawShopName(GuiGraphics g, MarketShop shop, int x, int y, int maxWidth, boolean selected) {
		String name = shop != null && shop.name != null ? shop.name : "";
		// The selected row is drawn in white text, and other rows in dark grey.
		int color = selected ? 0xFFFFFF : 0x303030;
		if (this.font.width(name) <= maxWidth) {
			g.drawString(this.font, name, x, y, color, false);
			return;
		}

		if (!selected) {
			g.drawString(this.font, ellipsize(name, maxWidth), x, y, color, false);
			return;
		}

		// A selected name that is too long scrolls back and forth inside a clipped area
		g.enableScissor(x, y - 2, x + maxWidth, y + 11);
		// This is always positive here, because names that fit returned earlier. The Math.max only
		// guards the arithmetic.
		int overflow = Math.max(0, this.font.width(name) - maxWidth);
		int cycle = 180;
		// The scroll loops every 180 ticks of 45 ms, about 8.1 s. It holds at the start for ticks
		// 0 to 34, slides left over 35 to 84, holds at the far end over 85 to 119, and slides back
		// over 120 to 179. For example, with overflow 30 at tick 60, the offset is -30 * 25 / 50 =
		// -15.
		int tick = (int) ((System.currentTimeMillis() / 45L) % cycle);
		int offset;
		if (tick < 35) {
			offset = 0;
		} else if (tick < 85) {
			offset = -overflow * (tick - 35) / 50;
		} else if (tick < 120) {
			offset = -overflow;
		} else {
			// This phase lasts 60 ticks, not 50, so the return is slower than the outward slide.
			// At tick 179 the offset is -overflow + overflow * 59 / 60, which is almost 0, and it
			// meets the first phase without a jump.
			offset = -overflow + overflow * (tick - 120) / 60;
		}
		g.drawString(this.font, name, x + offset, y, color, false);
		g.disableScissor();
	}

	private String ellipsize(String text, int maxWidth) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;
		String dots = "...";
		// The width is clamped at 0 so a space narrower than the dots yields just "..." and never
		// a negative width.
		int width = Math.max(0, maxWidth - this.font.width(dots));
		return this.font.plainSubstrByWidth(text, width) + dots;
	}

	private int shopScrollX() {
		return this.leftPos + LEFT_PANEL_X + LEFT_PANEL_W - LISTING_SCROLL_W - 2;
	}

	private int shopScrollY() {
		return this.topPos + LEFT_PANEL_Y + 6;
	}

	private int shopScrollH() {
		// The trailing 4 px matches the gap left under each row, since row buttons are drawn rowH
		// - 4 tall.
		return getVisibleShopRows() * shopRowH() - 4;
	}

	private int maxShopScroll() {
		// This is 0 whenever every shop fits, and that hides the scroll bar entirely.
		return Math.max(0, ClientMarketCache.shops.size() - getVisibleShopRows());
	}

	private void renderShopScrollBar(GuiGraphics g, int mouseX, int mouseY) {
		int max = maxShopScroll();
		if (max <= 0) return;
		int x = shopScrollX();
		int y = shopScrollY();
		int h = shopScrollH();
		int w = LISTING_SCROLL_W;
		g.fill(x, y, x + w, y + h, 0xFF555555);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
		drawShopScrollButton(g, x, y, w, 9, true, isHover(mouseX, mouseY, x, y, w, 9));
		drawShopScrollButton(g, x, y + h - 9, w, 9, false, isHover(mouseX, mouseY, x, y + h - 9, w, 9));
		// The track starts 10 px below the top and ends 10 px above the bottom, leaving room for
		// the two 9 px arrow buttons plus 1 px each. trackH is at least 1 so a very short bar
		// still gets a positive height.
		int trackY = y + 10;
		int trackH = Math.max(1, h - 20);
		// The thumb shrinks as the list grows but never goes below 16 px.
		int thumbH = Math.max(16, trackH / (max + 1));
		// Division by max is only reached with max > 0, because of the early return above. For
		// example, trackH 100, thumbH 16, leftScroll 2 and max 4 give thumbY = trackY + 84 * 2 / 4
		// = trackY + 42.
		int thumbY = trackY + ((trackH - thumbH) * leftScroll / max);
		g.fill(x + 1, thumbY, x + w - 1, thumbY + thumbH, 0xFF4F4F4F);
		g.fill(x + 2, thumbY + 1, x + w - 2, thumbY + thumbH - 1, 0xFF7A7A7A);
	}

}
