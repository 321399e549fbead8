/*
 * Draws and drives the client side of the market: a shop list and a scrolling grid of listing
 * cards on the main page, forms for creating a server shop and for adding player or server
 * listings, and modal layers for picking items, confirming deletes and purchases, and viewing
 * reward contents. All market data is read from ClientMarketCache, and every change is requested
 * by sending a MarketActionMessage to the server with an action name such as BUY, DELETE or
 * ADD_SERVER_LISTING. Each render pass clears a single queued tooltip, draws the active mode, then
 * any open layers, then the tooltip and alerts at higher depths. mouseClicked hands a click to the
 * first open layer before the mode's own handlers get it. Open layers are tracked by non-blank id
 * fields and by itemPickTarget, and the edit boxes are built once and repositioned from leftPos
 * and topPos before they are drawn or hit-tested.
 */
package net.mcreator.marketplayer.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import com.mojang.authlib.properties.PropertyMap;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.LostSagaPesoCompat;
import net.mcreator.marketplayer.market.MarketInventoryUtil;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketShop;
import net.mcreator.marketplayer.network.MarketActionMessage;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Market screen that draws several modal overlays (item picker, delete and buy confirmations) on
 * top of the container GUI. Each overlay's click handler repeats the coordinates its render method
 * uses, so the two must be changed together.
 *
 * The helpers that group, rank and label registry items do so by substrings of their ids and of the
 * tab id.
 */
public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	/**
	 * All positions here are offsets from leftPos and topPos of the 452 by 252 image. The left
	 * panel holds the shop list and runs from y 24 down to 10 px above the bottom edge; renderBg,
	 * renderShopList and the scroll-wheel hit box in mouseScrolled all take their bounds from
	 * these values.
	 */
	private static final int LEFT_PANEL_X = 10;
	private static final int LEFT_PANEL_Y = 24;
	private static final int LEFT_PANEL_W = 94;
	/**
	 * Smallest allowed shop row. shopRowH and getVisibleShopRows divide the 206 px left below the
	 * header (252 - 24 - 22) by this value, giving 8 visible rows of 206 / 8 = 25 px each.
	 */
	private static final int SHOP_ROW_MIN_H = 24;

	/**
	 * The listing grid starts at RIGHT_PANEL_X + LISTING_GRID_INSET = 114. Four 75 px cards with 3
	 * px gaps span 4 * 75 + 3 * 3 = 309 px, ending at 423, clear of the listing scroll bar at
	 * imageWidth - 20 = 432.
	 */
	private static final int RIGHT_PANEL_X = 108;
	private static final int RIGHT_PANEL_Y = 24;
	private static final int CARD_W = 75;
	private static final int CARD_H = 92;
	private static final int CARD_GAP = 3;
	private static final int LISTING_GRID_INSET = 6;
	/**
	 * Width shared by the shop-list and listing scroll bars; handleShopScrollClick and
	 * handleListingScrollClick use it for their hit boxes too, so the drawn bar and its click area
	 * stay the same width.
	 */
	private static final int LISTING_SCROLL_W = 7;
	/**
	 * A player shop may hold this many listings before the add card turns into an unlock card;
	 * SLOT_UNLOCK_STEP_DIAMONDS sets how fast the unlock price grows after that, see
	 * playerSlotUnlockCost.
	 */
	private static final int FREE_PLAYER_LISTING_SLOTS = 8;
	private static final int SLOT_UNLOCK_STEP_DIAMONDS = 5;

	/**
	 * Eight cards are visible at once, and rightScroll counts whole rows, so one scroll step moves
	 * the first visible listing index by CARD_COLS.
	 */
	private static final int CARD_COLS = 4;
	private static final int CARD_ROWS = 2;
	/**
	 * The add-listing forms show the main inventory as a 9 by 4 grid of 18 px slots starting at
	 * topPos + 60; invScroll shifts it by rows of nine.
	 */
	private static final int PLAYER_INV_COLS = 9;
	private static final int PLAYER_INV_ROWS = 4;
	private static final int PLAYER_INV_SLOT = 18;
	/**
	 * The picker grid is 22 slots of 18 px, 396 px wide. pickerGridRows clamps the rows that fit
	 * to at most PICKER_ROWS; with the 218 px picker height, (218 - 10 - 50) / 18 = 8 rows fit
	 * exactly.
	 */
	private static final int PICKER_COLS = 22;
	private static final int PICKER_ROWS = 8;
	private static final int PICKER_SLOT = 18;
	/**
	 * Tabs are 24 px wide with 3 px gaps starting 32 px into the picker, so a page of eleven spans
	 * 297 px between the two page arrows.
	 */
	private static final int PICKER_TAB_PAGE_SIZE = 11;
	/**
	 * The reward panel is centred in the right content area; REWARD_INFO_VIEW_H is the height of
	 * its scrolled text view and is what rewardInfoMaxScroll subtracts from the content height.
	 */
	private static final int REWARD_INFO_W = 238;
	private static final int REWARD_INFO_H = 166;
	private static final int REWARD_INFO_VIEW_H = 104;
	private static final int FRONT_TOOLTIP_Z = 9000;
	private static final int FRONT_ALERT_Z = 9200;
	/**
	 * Shown whenever a buy is refused without a more specific reason; normalizeBuyDenyText also
	 * maps several case-insensitive variants of this wording onto it, so every such refusal reads
	 * the same.
	 */
	private static final String NOT_ENOUGH_RESOURCE_TEXT = "Not Enough resource!";
	/**
	 * Items placed first in the All picker tab, in this order. Entries without a colon are read as
	 * minecraft ids by tradePriorityId; any entry whose item is not registered, or is an admin
	 * utility item, is skipped, repeats are dropped, and the remaining picker items follow after
	 * the list.
	 */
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

	/**
	 * Which page the screen shows. MAIN is the shop list and card grid; each other value is one
	 * form, and setMode clears that form's inputs whenever it is entered.
	 */
	private enum Mode {
		MAIN,
		ADD_SHOP,
		ADD_PLAYER_LISTING,
		ADD_SERVER_LISTING
	}

	/**
	 * Which field a picked item is written to. NONE means the picker is closed; any other value
	 * opens it, and pickerTabs caches its tab list per value.
	 */
	private enum ItemPickTarget {
		NONE,
		SHOP_ICON,
		SERVER_SELL,
		SERVER_ICON,
		PRICE
	}

	private record ItemSuggestion(String id, String label) {
	}

	/**
	 * One picker tab. allTab marks the merged All tab; textureTab marks the Textures tab, whose
	 * entries are texture file locations rather than item ids and are stored with a texture:
	 * prefix when picked.
	 */
	private record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab, boolean textureTab) {
	}

	/**
	 * Copied from the menu. world supplies registry access for encoding picked stacks, and entity
	 * is the player whose inventory the forms read and whose UUID decides ownership of shops and
	 * listings.
	 */
	private final Level world;
	private final int x, y, z;
	private final Player entity;

	/**
	 * leftScroll counts shop rows, rightScroll counts rows of four cards and invScroll counts rows
	 * of nine inventory slots; each is clamped against the current data before or while it is
	 * used.
	 */
	private int leftScroll = 0;
	private int rightScroll = 0;
	private int invScroll = 0;
	/**
	 * Blank until ensureSelectedShop picks the first cached shop; it stays as set while that shop
	 * is still present in ClientMarketCache.
	 */
	private String selectedShopId = "";
	private Mode mode = Mode.MAIN;

	/**
	 * The edit boxes are not added as widgets, so this screen renders them itself and forwards
	 * clicks, keys and characters to them by mode. They are created once and placed by
	 * layoutEditBoxes.
	 */
	private EditBox shopNameBox;
	private EditBox shopIconBox;
	private EditBox sellItemBox;
	private EditBox sellAmountBox;
	private EditBox priceItemBox;
	private EditBox priceAmountBox;
	private EditBox stockBox;
	private EditBox commandBox;
	private EditBox customNameBox;
	/**
	 * Icon chosen for a server listing: blank, an item id, or texture: followed by a texture
	 * location. It is set only through the picker and sent as one field of encodeServerListing.
	 */
	private String serverIconValue = "";
	private EditBox itemPickerSearchBox;

	/**
	 * Index into the player's main inventory list, or -1 when nothing is chosen; setMode resets it
	 * whenever either listing form opens.
	 */
	private int selectedInventorySlot = -1;
	/**
	 * Validation message for the current form, drawn in red by the form renderers and cleared by
	 * setMode.
	 */
	private String errorText = "";
	private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;
	private int itemPickTab = 0;
	private int itemPickScroll = 0;
	private int itemPickTabPage = 0;
	/**
	 * A non-blank id here opens the matching confirmation layer, and clearing it closes the layer.
	 * mouseClicked checks delete listing, delete shop and buy in that order, and only the first
	 * open one receives the click.
	 */
	private String confirmDeleteListingId = "";
	private String confirmDeleteShopId = "";
	private String pendingBuyListingId = "";
	/**
	 * These counters are decremented once per rendered frame, not per game tick, so how long a
	 * message stays up depends on frame rate. Buy-deny messages start at 96 and global alerts at
	 * 120.
	 */
	private String floatingOverlayText = "";
	private int floatingOverlayTicks = 0;
	private String buyDenyText = "";
	private int buyDenyTicks = 0;
	private String globalAlertText = "";
	private int globalAlertTicks = 0;
	/**
	 * At most one tooltip per frame: render clears these first, hover checks during drawing
	 * overwrite them, and renderQueuedTooltip draws the last one queued above the overlays.
	 */
	private List<Component> queuedTooltipLines = List.of();
	private ItemStack queuedTooltipStack = ItemStack.EMPTY;
	private int queuedTooltipMouseX = 0;
	private int queuedTooltipMouseY = 0;
	private boolean draggingPickerScroll = false;
	/**
	 * Tabs are built once per ItemPickTarget and reused until the target changes; closing the
	 * picker keeps them, so reopening it for the same field skips the registry scan.
	 */
	private List<PickerTab> cachedPickerTabs = null;
	private ItemPickTarget cachedPickerTabsTarget = ItemPickTarget.NONE;
	/**
	 * Key made of target, tab index and search text for cachedFilteredItems; openItemPicker blanks
	 * it so the first frame after opening always filters again.
	 */
	private String cachedFilteredItemsKey = "";
	private List<ResourceLocation> cachedFilteredItems = new ArrayList<>();
	/**
	 * Default count-1 stacks per item id, so the picker grid does not build a new stack for every
	 * slot on every frame.
	 */
	private final Map<ResourceLocation, ItemStack> pickerStackCache = new LinkedHashMap<>();
	/**
	 * Maps the special_stack_N placeholder ids of the Special tab to the exact stacks they stand
	 * for; it is refilled whenever that tab is rebuilt.
	 */
	private final Map<ResourceLocation, ItemStack> specialPickerStackCache = new LinkedHashMap<>();
	/**
	 * Encoded full stacks (stack: plus tag text) for picks from the Special tab. Choosing a plain
	 * item blanks the matching value, so an older stack is never sent alongside a different item.
	 */
	private String selectedServerSellStackValue = "";
	private String selectedPriceStackValue = "";
	private String selectedServerIconStackValue = "";
	private boolean draggingListingScroll = false;
	private boolean draggingLeftShopScroll = false;
	/**
	 * Non-blank opens the reward contents panel for that listing; rewardInfoScroll is in pixels
	 * and clamped by rewardInfoMaxScroll.
	 */
	private String rewardInfoListingId = "";
	private int rewardInfoScroll = 0;

	/**
	 * Sets the 452 by 252 image size here so that init centres this larger layout when it computes
	 * leftPos and topPos.
	 */
	public MarketGuiScreen(MarketGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		this.imageWidth = 452;
		this.imageHeight = 252;
	}

	/**
	 * Required by ScreenAccessor; this screen keeps its own state, so calls through it have no
	 * effect.
	 */
	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void init() {
		super.init();
		// Asks the server through a REFRESH action for current data; init runs on every resize
		// too, so a refresh is requested each time. Nothing here waits for a reply, and all
		// drawing reads whatever ClientMarketCache holds at that moment.
		PacketDistributor.sendToServer(new MarketActionMessage("REFRESH", "", "", "", 0, 0, 0, 0));
		// The cache may still be empty here; renderMain calls this again every frame, so a shop
		// gets selected as soon as any arrive.
		ensureSelectedShop();
		// init also runs again on resize; the boxes are built once, so text typed into a form
		// survives it.
		if (shopNameBox == null) createEditBoxes();
		// Runs after super.init, which has just recomputed leftPos and topPos, so the boxes move
		// with the panel.
		layoutEditBoxes();
	}

	/**
	 * Boxes start at 0,0 and get their places from layoutEditBoxes. The number boxes start at 0,
	 * which clickEditBox and sendCharToNumberBoxes clear on the first click or digit, so typing
	 * gives 5 rather than 05.
	 */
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

	/**
	 * Places the boxes of the current form from leftPos and topPos; MAIN moves nothing. Sell rows
	 * sit at topPos + 150 and price rows 28 px lower, the same y values the form renderers and
	 * click handlers use, so all three must change together.
	 */
	private void layoutEditBoxes() {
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

	/**
	 * Order is significant: the tooltip queue is cleared before anything can fill it, boxes are
	 * placed before they are drawn, the mode page is drawn before the modal layers, and the queued
	 * tooltip and alerts come last so they end up on top.
	 */
	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		queuedTooltipLines = List.of();
		queuedTooltipStack = ItemStack.EMPTY;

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
		renderGlobalAlertOverlay(guiGraphics);
	}

	/**
	 * The main page gets separate panels for the shop list and the cards; every form shares one
	 * panel covering the area below the title row.
	 */
	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int x0 = this.leftPos;
		int y0 = this.topPos;

		drawClassicPanel(guiGraphics, x0, y0, imageWidth, imageHeight);
		if (mode == Mode.MAIN) {
			drawClassicPanel(guiGraphics, x0 + LEFT_PANEL_X, y0 + LEFT_PANEL_Y, LEFT_PANEL_W, imageHeight - LEFT_PANEL_Y - 10);
			drawClassicPanel(guiGraphics, x0 + RIGHT_PANEL_X, y0 + RIGHT_PANEL_Y, imageWidth - RIGHT_PANEL_X - 10, imageHeight - RIGHT_PANEL_Y - 10);
		} else {
			drawClassicPanel(guiGraphics, x0 + 10, y0 + 24, imageWidth - 20, imageHeight - 24 - 10);
		}
	}

	/**
	 * Title row: the + and D admin buttons open the add-shop form and ask to delete the selected
	 * shop, and Claim Pay, shown only while the cache reports pending payments, sends CLAIM.
	 * mouseClicked repeats these three rectangles.
	 */
	private void renderMain(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		ensureSelectedShop();
		int x0 = this.leftPos;
		int y0 = this.topPos;

		g.drawString(this.font, "Market", x0 + 12, y0 + 10, 0xFFFFFF, false);
		if (isCreativeAdmin()) {
			drawButton(g, x0 + 86, y0 + 8, 24, 14, "+", 0xFF7E7E7E);
			drawButton(g, x0 + 113, y0 + 8, 24, 14, "D", 0xFF9B5555);
		}
		if (ClientMarketCache.pendingPaymentCount > 0) {
			drawButton(g, x0 + imageWidth - 92, y0 + 8, 82, 14, "Claim Pay", 0xFF6F8A5F);
		}

		renderShopList(g, mouseX, mouseY);
		renderListingGrid(g, mouseX, mouseY, partialTicks);
	}

	/**
	 * Draws up to getVisibleShopRows shops from leftScroll on. Each row is an 84 px button whose
	 * height is max(20, rowH - 4), which is 21 px at the default row height of 25.
	 */
	private void renderShopList(GuiGraphics g, int mouseX, int mouseY) {
		int x = this.leftPos + LEFT_PANEL_X + 5;
		int y = this.topPos + LEFT_PANEL_Y + 6;
		int rowH = shopRowH();
		int visibleRows = getVisibleShopRows();
		List<MarketShop> shops = ClientMarketCache.shops;

		for (int i = 0; i < visibleRows; i++) {
			int idx = i + leftScroll;
			if (idx >= shops.size()) break;
			MarketShop shop = shops.get(idx);
			int yy = y + i * rowH;
			boolean selected = shop.id.equals(selectedShopId);

			drawShopRowButton(g, x, yy, 84, Math.max(20, rowH - 4), selected);
			drawClassicSlot(g, x + 1, yy + 1, 18, 18, false);
			renderShopIcon(g, shop, x + 2, yy + 2);

			// Move arrows appear only for a creative admin on the selected row. They sit 20 px
			// left of the row, at leftPos - 5, and the up arrow starts 7 px above the row;
			// handleShopClick tests the same rectangles before the row itself.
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

	/**
	 * Names that fit are drawn plainly, long unselected names are ellipsized, and only the
	 * selected long name scrolls inside maxWidth.
	 */
	private void drawShopName(GuiGraphics g, MarketShop shop, int x, int y, int maxWidth, boolean selected) {
		String name = shop != null && shop.name != null ? shop.name : "";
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
		int overflow = Math.max(0, this.font.width(name) - maxWidth);
		int cycle = 180;
		// tick advances every 45 ms through a 180-step cycle of about 8.1 s: hold at the start for
		// 35 steps, slide left over 50, hold at the end for 35, slide back over 60. With an
		// overflow of 30 px, tick 60 gives offset -30 * 25 / 50 = -15.
		int tick = (int) ((System.currentTimeMillis() / 45L) % cycle);
		int offset;
		if (tick < 35) {
			offset = 0;
		} else if (tick < 85) {
			offset = -overflow * (tick - 35) / 50;
		} else if (tick < 120) {
			offset = -overflow;
		} else {
			offset = -overflow + overflow * (tick - 120) / 60;
		}
		g.drawString(this.font, name, x + offset, y, color, false);
		g.disableScissor();
	}

	/**
	 * Keeps as much of the start as fits in maxWidth less the width of the three dots; with a
	 * maxWidth narrower than the dots it returns only the dots.
	 */
	private String ellipsize(String text, int maxWidth) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;
		String dots = "...";
		int width = Math.max(0, maxWidth - this.font.width(dots));
		return this.font.plainSubstrByWidth(text, width) + dots;
	}

	/**
	 * The shop scroll bar lies inside the left panel at leftPos + 95, over the last 4 px of the 84
	 * px row buttons; mouseClicked tries it before the rows, so those pixels scroll instead of
	 * selecting while the bar is visible.
	 */
	private int shopScrollX() {
		return this.leftPos + LEFT_PANEL_X + LEFT_PANEL_W - LISTING_SCROLL_W - 2;
	}

	private int shopScrollY() {
		return this.topPos + LEFT_PANEL_Y + 6;
	}

	/**
	 * With 8 rows of 25 px the bar is 196 px tall, leaving a 4 px margin under the last row.
	 */
	private int shopScrollH() {
		return getVisibleShopRows() * shopRowH() - 4;
	}

	/**
	 * Index of the first shop when scrolled to the bottom; 11 shops with 8 visible give 3, and 8
	 * or fewer give 0, which hides the bar.
	 */
	private int maxShopScroll() {
		return Math.max(0, ClientMarketCache.shops.size() - getVisibleShopRows());
	}

	/**
	 * Hidden when every shop fits. The 9 px arrow buttons take the ends and the thumb moves in the
	 * track between them: with h 196 the track is 176 px, and with max 3 the thumb is 176 / 4 = 44
	 * px high and its top moves 132 * leftScroll / 3 px down the track.
	 */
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
		int trackY = y + 10;
		int trackH = Math.max(1, h - 20);
		int thumbH = Math.max(16, trackH / (max + 1));
		int thumbY = trackY + ((trackH - thumbH) * leftScroll / max);
		g.fill(x + 1, thumbY, x + w - 1, thumbY + thumbH, 0xFF4F4F4F);
		g.fill(x + 2, thumbY + 1, x + w - 2, thumbY + thumbH - 1, 0xFF7A7A7A);
	}

	private void drawShopScrollButton(GuiGraphics g, int x, int y, int w, int h, boolean up, boolean hovered) {
		g.fill(x, y, x + w, y + h, 0xFF2F2F2F);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? 0xFFE0E0E0 : 0xFFA8A8A8);
		int cx = x + w / 2;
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
	 * A click in the top 9 px scrolls up one row and in the bottom 9 px down one row; anywhere
	 * else on the bar starts a drag and jumps there at once. Returns false when the bar is hidden
	 * or missed, so the row handlers get the click.
	 */
	private boolean handleShopScrollClick(double mouseX, double mouseY) {
		int max = maxShopScroll();
		if (max <= 0) return false;
		int x = shopScrollX();
		int y = shopScrollY();
		int h = shopScrollH();
		if (!isHover(mouseX, mouseY, x, y, LISTING_SCROLL_W, h)) return false;
		if (isHover(mouseX, mouseY, x, y, LISTING_SCROLL_W, 9)) {
			leftScroll = clamp(leftScroll - 1, 0, max);
			return true;
		}
		if (isHover(mouseX, mouseY, x, y + h - 9, LISTING_SCROLL_W, 9)) {
			leftScroll = clamp(leftScroll + 1, 0, max);
			return true;
		}
		draggingLeftShopScroll = true;
		updateShopScrollFromMouse(mouseY);
		return true;
	}

	/**
	 * Maps the cursor to a scroll value with the thumb centred on it, using the same track and
	 * thumb sizes as the render. With max 3 and a 44 px thumb, a cursor 22 px into the track gives
	 * 0 and one 154 px in gives (154 - 22) / 132 * 3 = 3.
	 */
	private void updateShopScrollFromMouse(double mouseY) {
		int max = maxShopScroll();
		if (max <= 0) {
			leftScroll = 0;
			return;
		}
		int y = shopScrollY();
		int h = shopScrollH();
		int trackY = y + 10;
		int trackH = Math.max(1, h - 20);
		int thumbH = Math.max(16, trackH / (max + 1));
		double ratio = (mouseY - trackY - thumbH / 2.0) / Math.max(1.0, trackH - thumbH);
		leftScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	/**
	 * The selected row is drawn pressed, with the dark edge top-left and the white edge
	 * bottom-right; other rows use the opposite bevel so they look raised.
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

	/**
	 * Tries the mod's own arrow textures, then the vanilla server-list sprites, then a plain text
	 * button. Each attempt that throws falls through to the next; one that returns normally ends
	 * the method.
	 */
	private void drawMiniArrowButton(GuiGraphics g, int x, int y, int w, int h, boolean up, boolean hovered) {
		ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("marketplayer",
				"textures/gui/" + (up ? "market_move_up" : "market_move_down") + (hovered ? "_highlighted" : "") + ".png");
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

	/**
	 * Shows eight cards from row rightScroll on, in-stock listings first. The slot right after the
	 * last listing becomes the add or unlock card when the player may add to this shop, which is
	 * why the scroll range counts listings plus one.
	 */
	private void renderListingGrid(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int sx = leftPos + RIGHT_PANEL_X + LISTING_GRID_INSET;
		int sy = topPos + RIGHT_PANEL_Y + 10;
		List<MarketListing> list = orderedListingsForShop(selectedShopId);
		MarketShop selectedShop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(selectedShop);
		int visualCount = listingVisualCount(list.size(), canAdd);
		// Clamped every frame so that when listings disappear, after a refresh or another shop
		// selection, the view does not rest past the end.
		rightScroll = clamp(rightScroll, 0, maxListingScroll(visualCount));
		int maxItems = CARD_COLS * CARD_ROWS;
		for (int i = 0; i < maxItems; i++) {
			int idx = rightScroll * CARD_COLS + i;
			int col = i % CARD_COLS;
			int row = i / CARD_COLS;
			int x = sx + col * (CARD_W + CARD_GAP);
			int y = sy + row * (CARD_H + CARD_GAP);
			if (idx < list.size()) {
				renderListingCard(g, list.get(idx), x, y, CARD_W, CARD_H, mouseX, mouseY, partialTicks);
			} else if (idx == list.size() && canAdd) {
				// Only player shops charge; with 8 listings already in the shop,
				// playerSlotUnlockCost(8) is 5, so an unlock card showing 5 diamonds replaces the
				// plain add card.
				int fee = selectedShop != null && !selectedShop.serverShop ? playerSlotUnlockCost(list.size()) : 0;
				if (fee > 0) renderUnlockSlotCard(g, x, y, CARD_W, CARD_H, fee);
				else renderAddCard(g, x, y, CARD_W, CARD_H);
			}
		}
		if (list.isEmpty() && !canAdd) {
			g.drawString(font, "No listings yet.", sx + 8, sy + 10, 0xE0E0E0, false);
		}
		renderListingScrollBar(g, visualCount);
	}

	/**
	 * Card layout: stock line at the top, optional ? button and the R and D buttons down the right
	 * edge, the scaled icon, the name, and a 67 px wide buy strip 68 px down. handleListingClick
	 * repeats these positions, so both must change together.
	 */
	private void renderListingCard(GuiGraphics g, MarketListing listing, int x, int y, int w, int h, int mouseX, int mouseY, float partialTicks) {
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
			// When the ? button is present it takes the top slot and the R and D buttons move down
			// 15 px.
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
		// An out-of-stock buy strip is drawn grey and never highlights, but a click on it still
		// opens the buy confirmation, where localBuyDenyReason answers Out of stock.
		boolean buyHover = isHover(mouseX, mouseY, buyX, buyY, buyW, buyH) && !out;
		drawButton(g, buyX, buyY, buyW, buyH, "", out ? 0xFF777777 : (buyHover ? 0xFF8FB983 : 0xFF75A568));
		renderStackWithCount(g, listing.priceStack, buyX + 3, buyY + 2, listing.priceStack.getCount());
		String priceText = listing.priceStack.getHoverName().getString();
		int priceTextX = buyX + 24;
		drawStringFront(g, hoverText(priceText, buyW - 28, cardHover), priceTextX, buyY + 6, 0xFFFFFF);
		// Card tooltips are queued only when no layer is open, so hovering a card never puts its
		// tooltip over a dialog; the ? button's own tooltip needs only the reward panel to be
		// closed.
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

	/**
	 * Centres the diamond icon and its label as one group: the group width is 22 px for the icon
	 * plus the text width, so the icon starts half that width left of the card centre.
	 */
	private void renderUnlockSlotCard(GuiGraphics g, int x, int y, int w, int h, int cost) {
		drawClassicInset(g, x, y, w, h, 0xFF8E8E8E);
		g.drawCenteredString(font, "+", x + w / 2, y + 18, 0xFFFFFF);
		g.drawCenteredString(font, "Unlock", x + w / 2, y + 35, 0xFFFFFF);
		g.drawCenteredString(font, "Slot", x + w / 2, y + 47, 0xFFFFFF);
		ItemStack diamond = new ItemStack(Items.DIAMOND, Math.max(1, cost));
		int groupW = 22 + font.width(cost + " Diamond");
		int startX = x + w / 2 - groupW / 2;
		renderStackWithCount(g, diamond, startX, y + 64, cost);
		g.drawString(font, cost + " Diamond", startX + 22, y + 68, 0xFFFFFF, false);
	}

	/**
	 * Draws at leftPos + 122 and topPos + 36; handleAddShopClick reaches the same spots as
	 * RIGHT_PANEL_X + 14 and RIGHT_PANEL_Y + 12. The icon box itself is never rendered; its value
	 * is shown through a choice field that opens the picker.
	 */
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

	/**
	 * The left grid picks the inventory stack to sell, the boxes set how many and at what price,
	 * and the footer previews the listing, any slot fee and the List button.
	 */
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
		// The amount turns red when it is zero or negative, or larger than the matching items the
		// player holds; a creative admin, or a form with no matching items, only needs a positive
		// amount to show white.
		sellAmountBox.setTextColor((amount > 0 && (creativeUnlimited || amount <= total || total <= 0)) ? 0xFFFFFF : 0xFF5555);
		sellAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawItemFieldWithIcon(g, x + 82, sellY - 3, 176, 18, selected, selectedName.isBlank() ? "Choose item from inventory" : selectedName);
		// Total counts every main-inventory stack that matches the selected one, not just the
		// clicked slot.
		int totalColor = (amount <= 0 || selectedInventorySlot < 0 || (!creativeUnlimited && amount > total)) ? 0xD03030 : 0x202020;
		g.drawString(font, "Total: " + total, x + 270, sellY + 1, totalColor, false);
		g.drawString(font, "Price:", x, priceY, 0x202020, false);
		priceAmountBox.setTextColor(parseInt(priceAmountBox.getValue(), 0) <= 0 ? 0xFF5555 : 0xFFFFFF);
		priceAmountBox.render(g, mouseX, mouseY, partialTicks);
		drawChoiceField(g, priceItemBox.getX(), priceItemBox.getY(), priceItemBox.getWidth(), 18, priceItemBox.getValue(), "Choose price item");
		int finalY = topPos + imageHeight - 34;
		drawClassicSlot(g, x, finalY - 3, 20, 20, false);
		if (!selected.isEmpty()) renderStackWithCount(g, selected, x + 2, finalY - 1, Math.max(0, amount));
		String finalText = selectedName.isBlank() ? "No item selected" : selectedName;
		g.drawString(font, font.plainSubstrByWidth(finalText, 200), x + 26, finalY + 3, selected.isEmpty() ? 0x606060 : 0x202020, false);
		// A fee only appears once the player shop already holds eight or more listings; its text
		// turns red while the player carries fewer diamonds than it costs.
		int slotFee = currentAddSlotDiamondCost();
		if (slotFee > 0) {
			ItemStack feeStack = new ItemStack(Items.DIAMOND, slotFee);
			renderStackWithCount(g, feeStack, x + 248, finalY - 25, slotFee);
			g.drawString(font, "Slot Fee: " + slotFee + " Diamond", x + 270, finalY - 21, playerDiamondCount() >= slotFee ? 0x202020 : 0xD03030, false);
		}
		// Readiness does not check the amount against the total. The List button colour below instead
		// shows an over-total but otherwise ready listing in a dimmer green, unless in creative admin
		// mode.
		boolean uploadReady = selectedInventorySlot >= 0 && total > 0 && amount > 0 && parseInt(priceAmountBox.getValue(), 0) > 0 && resolveClientItemId(priceItemBox.getValue()) != null;
		int uploadColor = uploadReady ? ((creativeUnlimited || amount <= total) ? 0xFF6F8A5F : 0xFF5B6C52) : 0xFF4F4F4F;
		drawButton(g, x + 278, finalY - 3, 72, 20, "List", uploadColor);
		drawButton(g, x + 360, finalY - 3, 48, 20, "Back", 0xFF7E6060);
		if (!errorText.isBlank()) g.drawString(font, errorText, x, finalY - 17, 0xDD3333, false);
	}

	/**
	 * Like the player form, but the sell item can come from the picker or be replaced by a
	 * command, and the form adds stock, a display name and an optional icon.
	 */
	private void renderAddServerListing(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int x = leftPos + 18, y = topPos + 34, sellY = topPos + 150, priceY = sellY + 28;
		int amount = parseInt(sellAmountBox.getValue(), 0);
		int stock = parseInt(stockBox.getValue(), 0);
		ItemStack sellStack = stackFromItemValue(sellItemBox.getValue());
		// Icon preview falls back in order: the chosen icon, then the sell item, then a command
		// block once a command is typed.
		ItemStack iconStack = stackFromIconValue(serverIconValue);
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
		if (serverIconValue.startsWith("texture:")) {
			// substring(8) drops the texture: prefix, leaving the texture location to draw.
			renderTextureIcon(g, ResourceLocation.parse(serverIconValue.substring(8)), x + 2, finalY - 1);
			drawCountText(g, Math.max(0, amount), x + 2, finalY - 1, 1.0F);
		} else if (!iconStack.isEmpty()) {
			renderStackWithCount(g, iconStack, x + 2, finalY - 1, Math.max(0, amount));
		}
		customNameBox.render(g, mouseX, mouseY, partialTicks);
		// With no custom name typed, the placeholder shows the chosen sell item's name.
		drawPlaceholder(g, customNameBox, chosenName.isBlank() ? "Display name" : chosenName);
		// The sell amount is not part of readiness: on List, handleAddServerListingClick turns an
		// amount of zero or less into 1.
		boolean uploadReady = (resolveClientItemId(sellItemBox.getValue()) != null || !commandBox.getValue().trim().isBlank()) && parseInt(priceAmountBox.getValue(), 0) > 0 && resolveClientItemId(priceItemBox.getValue()) != null && stock > 0;
		drawButton(g, x + 278, finalY - 3, 72, 20, "List", uploadReady ? 0xFF6F8A5F : 0xFF4F4F4F);
		drawButton(g, x + 360, finalY - 3, 48, 20, "Back", 0xFF7E6060);
		if (!errorText.isBlank()) g.drawString(font, errorText, x, finalY - 17, 0xDD3333, false);
	}

	/**
	 * Draws all 36 visible cells even past the end of the inventory list, leaving those empty;
	 * handleServerInventorySlotClick uses the same origin of leftPos + 18, topPos + 60.
	 */
	private void renderServerInventorySlots(GuiGraphics g, int mouseX, int mouseY) {
		int x = leftPos + 18, y = topPos + 60;
		for (int i = 0; i < PLAYER_INV_COLS * PLAYER_INV_ROWS; i++) {
			int slot = i + invScroll * PLAYER_INV_COLS;
			int sx = x + (i % PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			int sy = y + (i / PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			ItemStack stack = slot < entity.getInventory().items.size() ? entity.getInventory().items.get(slot) : ItemStack.EMPTY;
			boolean selectedSame = isSelectedInventoryStack(stack);
			drawClassicSlot(g, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT, selectedSame);
			if (!stack.isEmpty()) renderStack(g, stack, sx + 1, sy + 1);
			if (isHover(mouseX, mouseY, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT) && !stack.isEmpty()) queueItemTooltip(stack, mouseX, mouseY);
		}
	}

	/**
	 * Stops at the end of the inventory list. Every slot holding a stack that
	 * MarketInventoryUtil.isSame counts as the selected one is highlighted, not only the clicked
	 * slot.
	 */
	private void renderInventoryPicker(GuiGraphics g, int mouseX, int mouseY) {
		int x = this.leftPos + 18;
		int y = this.topPos + 24 + 36;
		for (int i = 0; i < PLAYER_INV_COLS * PLAYER_INV_ROWS; i++) {
			int slot = i + invScroll * PLAYER_INV_COLS;
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			int sy = y + (i / PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			ItemStack stack = entity.getInventory().items.get(slot);
			boolean selectedSame = isSelectedInventoryStack(stack);
			drawClassicSlot(g, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT, selectedSame);
			if (!stack.isEmpty())
				renderStack(g, stack, sx + 1, sy + 1);
			if (isHover(mouseX, mouseY, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT) && !stack.isEmpty())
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
			g.drawString(this.font, this.font.plainSubstrByWidth(selected.getHoverName().getString(), 126), x + 28, y + 18, 0xFFFFFF, false);
		} else {
			g.drawString(this.font, "Click an item first", x + 28, y + 18, 0xD0D0D0, false);
		}
	}

	/**
	 * Shows the resolved item's icon and name, the raw text when it does not resolve, or the
	 * placeholder when blank, plus a down arrow marking it as a picker field.
	 */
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
			textX = x + 22;
			textW = w - 27;
		}
		// Placeholder texts start with "Choose" and are drawn greyed out
		boolean placeholder = text == null || text.startsWith("Choose");
		g.drawString(this.font, this.font.plainSubstrByWidth(text == null ? "" : text, textW), textX, y + 5, placeholder ? 0xFF808080 : 0xFFFFFF, false);
	}

	/**
	 * Draws at depth 2500 so it covers slots and cards. The search box is repositioned here every
	 * frame, and handleItemPickerClick relies on the position set by the latest frame.
	 */
	private void renderItemPicker(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int ox = pickerX();
		int oy = pickerY();
		int ow = pickerW();
		int oh = pickerH();
		g.pose().pushPose();
		g.pose().translate(0, 0, 2500);
		g.fill(this.leftPos + 4, this.topPos + 18, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xDD000000);
		drawClassicPanel(g, ox, oy, ow, oh);
		g.drawString(this.font, pickerTitle(), ox + 10, oy + 9, 0x303030, false);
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
			// Scrolled by whole rows: with itemPickScroll 2, the first cell shows entry 2 * 22 =
			// 44.
			int idx = i + itemPickScroll * cols;
			int sx = gridX + (i % cols) * PICKER_SLOT;
			int sy = gridY + (i / cols) * PICKER_SLOT;
			drawClassicSlot(g, sx, sy, PICKER_SLOT, PICKER_SLOT, false);
			if (idx < items.size()) {
				ResourceLocation id = items.get(idx);
				// Texture entries, from the Textures tab or any texture path, are blitted and get
				// their location as tooltip; everything else, including Special placeholder ids,
				// goes through pickerDisplayStack.
				if (!textureTab && !isTextureLocation(id)) {
					ItemStack stack = pickerDisplayStack(id);
					renderStack(g, stack, sx + 1, sy + 1);
					if (isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT))
						queueItemTooltip(stack, mouseX, mouseY);
				} else {
					renderTextureIcon(g, id, sx + 1, sy + 1);
					if (isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT))
						queueComponentTooltip(List.of(Component.literal(id.toString())), mouseX, mouseY);
				}
			}
		}
		drawPickerScrollBar(g, gridX + cols * PICKER_SLOT + 4, gridY, rows * PICKER_SLOT, maxPickerScroll(items.size(), rows));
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
		return PICKER_COLS;
	}

	private int pickerGridY(List<PickerTab> tabs) {
		return pickerY() + 50;
	}

	private int pickerGridRows(List<PickerTab> tabs) {
		int bottom = pickerY() + pickerH() - 10;
		return clamp((bottom - pickerGridY(tabs)) / PICKER_SLOT, 1, PICKER_ROWS);
	}

	// Tabs are paged 11 at a time; keeps page and selected tab in range
	private int visibleTabStart(List<PickerTab> tabs) {
		// With 25 tabs the last page is ceil(25 / 11) - 1 = 2 and shows tabs 22 to 24. A selected
		// tab before the current page moves to that page's first tab, and one past the end moves
		// to the last tab. This is called during render as well, so drawing also corrects the
		// state.
		int maxPage = Math.max(0, (int) Math.ceil(tabs.size() / (double) PICKER_TAB_PAGE_SIZE) - 1);
		itemPickTabPage = clamp(itemPickTabPage, 0, maxPage);
		if (itemPickTab < itemPickTabPage * PICKER_TAB_PAGE_SIZE)
			itemPickTab = itemPickTabPage * PICKER_TAB_PAGE_SIZE;
		if (itemPickTab >= tabs.size())
			itemPickTab = Math.max(0, tabs.size() - 1);
		return itemPickTabPage * PICKER_TAB_PAGE_SIZE;
	}

	/**
	 * Page arrows are greyed when there is no page in that direction, and handleItemPickerClick
	 * ignores them then. Tab rectangles advance 27 px from ox + 32, matching pickerTabAt.
	 */
	private void renderPickerTabs(GuiGraphics g, List<PickerTab> tabs, int mouseX, int mouseY) {
		int ox = pickerX();
		int oy = pickerY();
		int ow = pickerW();
		int start = visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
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
	 * Hit test for the tabs of the current page with the same geometry as renderPickerTabs;
	 * returns -1 when no tab is under the cursor.
	 */
	private int pickerTabAt(double mouseX, double mouseY, List<PickerTab> tabs) {
		int ox = pickerX();
		int oy = pickerY();
		int start = visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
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

	/**
	 * Last allowed first row: 500 items make ceil(500 / 22) = 23 rows, so with 8 visible the
	 * maximum is 15.
	 */
	private int maxPickerScroll(int itemCount, int rows) {
		return Math.max(0, (int) Math.ceil((double) itemCount / pickerGridCols()) - rows);
	}

	/**
	 * With max 0 the whole track is greyed and no thumb is drawn. Otherwise, for a 144 px track
	 * and max 15, the thumb is max(16, 144 / 16) = 16 px and its top sits 128 * itemPickScroll /
	 * 15 px down.
	 */
	private void drawPickerScrollBar(GuiGraphics g, int x, int y, int h, int maxScroll) {
		g.fill(x, y, x + 6, y + h, 0xFF6A6A6A);
		g.fill(x + 1, y + 1, x + 5, y + h - 1, 0xFFC6C6C6);
		if (maxScroll <= 0) {
			g.fill(x + 1, y + 1, x + 5, y + h - 1, 0xFF9A9A9A);
			return;
		}
		int thumbH = Math.max(16, h / (maxScroll + 1));
		int thumbY = y + (h - thumbH) * itemPickScroll / maxScroll;
		g.fill(x + 1, thumbY, x + 5, thumbY + thumbH, 0xFF5F5F5F);
	}

	/**
	 * Same x as the drawn bar; the click area is 8 px wide, 2 px wider than the bar.
	 */
	private int pickerScrollX(List<PickerTab> tabs) {
		int gridX = pickerX() + 8;
		return gridX + pickerGridCols() * PICKER_SLOT + 4;
	}

	/**
	 * Same mapping as the shop bar, centring the thumb on the cursor over the grid height of rows
	 * * 18 px.
	 */
	private void updatePickerScrollFromMouse(double mouseY) {
		List<PickerTab> tabs = pickerTabs();
		int rows = pickerGridRows(tabs);
		int max = maxPickerScroll(filteredPickerItems().size(), rows);
		if (max <= 0) {
			itemPickScroll = 0;
			return;
		}
		int gridY = pickerGridY(tabs);
		int h = rows * PICKER_SLOT;
		int thumbH = Math.max(16, h / (max + 1));
		double ratio = (mouseY - gridY - thumbH / 2.0) / Math.max(1.0, h - thumbH);
		itemPickScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	/**
	 * Depth 2500 keeps the panel above the cards, and the dimmed rectangle covers the frame except
	 * a 6 px border.
	 */
	private void renderDeleteConfirm(GuiGraphics g, int mouseX, int mouseY) {
		int ox = leftPos + RIGHT_PANEL_X + 55;
		int oy = topPos + RIGHT_PANEL_Y + 76;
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

	/**
	 * Always returns true, so while the dialog is open a click anywhere is consumed and nothing
	 * beneath reacts. YES sends DELETE with the listing id; both buttons close the dialog.
	 */
	private boolean handleDeleteConfirmClick(double mouseX, double mouseY) {
		int ox = leftPos + RIGHT_PANEL_X + 55;
		int oy = topPos + RIGHT_PANEL_Y + 76;
		if (isHover(mouseX, mouseY, ox + 30, oy + 50, 48, 16)) {
			PacketDistributor.sendToServer(new MarketActionMessage("DELETE", confirmDeleteListingId, "", "", 0, 0, 0, 0));
			confirmDeleteListingId = "";
			return true;
		}
		if (isHover(mouseX, mouseY, ox + 98, oy + 50, 50, 16)) {
			confirmDeleteListingId = "";
			return true;
		}
		return true;
	}

	private void renderDeleteShopConfirm(GuiGraphics g, int mouseX, int mouseY) {
		int ox = leftPos + RIGHT_PANEL_X + 55;
		int oy = topPos + RIGHT_PANEL_Y + 76;
		g.pose().pushPose();
		g.pose().translate(0, 0, 2500);
		g.fill(this.leftPos + 6, this.topPos + 20, this.leftPos + this.imageWidth - 6, this.topPos + this.imageHeight - 6, 0xCC000000);
		drawClassicPanel(g, ox, oy, 178, 74);
		g.drawCenteredString(this.font, "Delete this shop?", ox + 89, oy + 18, 0xFFFFFF);
		drawButton(g, ox + 30, oy + 50, 48, 16, "OK", 0xFF9B5555);
		drawButton(g, ox + 98, oy + 50, 50, 16, "Cancel", 0xFF7E7E7E);
		g.pose().popPose();
	}

	/**
	 * Same shape as the listing dialog: OK sends DELETE_SHOP with the shop id, both buttons close,
	 * and every click is consumed.
	 */
	private boolean handleDeleteShopConfirmClick(double mouseX, double mouseY) {
		int ox = leftPos + RIGHT_PANEL_X + 55;
		int oy = topPos + RIGHT_PANEL_Y + 76;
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

	/**
	 * If the listing is no longer in the cache the dialog closes itself. Depth 8000 and a
	 * full-screen dim put it above everything except tooltips and alerts; the deny message is
	 * drawn inside the same pose.
	 */
	private void renderBuyConfirm(GuiGraphics g, int mouseX, int mouseY) {
		MarketListing listing = findListing(pendingBuyListingId);
		if (listing == null) {
			pendingBuyListingId = "";
			return;
		}
		int panelW = 184;
		int panelH = 148;
		int ox = leftPos + imageWidth / 2 - panelW / 2;
		int oy = topPos + imageHeight / 2 - panelH / 2;
		g.pose().pushPose();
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

	/**
	 * The 92 and 74 offsets are half of the 184 by 148 panel in renderBuyConfirm. Buy first runs
	 * localBuyDenyReason: a reason keeps the dialog open and shows it, while no reason sends BUY
	 * and closes. All other clicks are consumed.
	 */
	private boolean handleBuyConfirmClick(double mouseX, double mouseY) {
		MarketListing listing = findListing(pendingBuyListingId);
		if (listing == null) {
			pendingBuyListingId = "";
			buyDenyTicks = 0;
			return true;
		}
		int ox = leftPos + imageWidth / 2 - 92;
		int oy = topPos + imageHeight / 2 - 74;
		if (isHover(mouseX, mouseY, ox + 30, oy + 122, 52, 18)) {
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

	/**
	 * Tries, in order, the search box, Back, the page arrows, the scroll track, the tabs and the
	 * grid cells; a click on none of them is still consumed so nothing behind the picker reacts.
	 */
	private boolean handleItemPickerClick(double mouseX, double mouseY, int button) {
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
		int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
		if (isHover(mouseX, mouseY, ox + 10, ty, 18, 16) && start > 0) {
			itemPickTabPage--;
			// Changing page selects that page's first tab and returns to the top of its grid.
			itemPickTab = itemPickTabPage * PICKER_TAB_PAGE_SIZE;
			itemPickScroll = 0;
			return true;
		}
		if (isHover(mouseX, mouseY, ox + ow - 28, ty, 18, 16) && end < tabs.size()) {
			itemPickTabPage++;
			itemPickTab = itemPickTabPage * PICKER_TAB_PAGE_SIZE;
			itemPickScroll = 0;
			return true;
		}
		if (isHover(mouseX, mouseY, pickerScrollX(tabs), pickerGridY(tabs), 8, pickerGridRows(tabs) * PICKER_SLOT)) {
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
			int sx = gridX + (i % cols) * PICKER_SLOT;
			int sy = gridY + (i / cols) * PICKER_SLOT;
			if (isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT)) {
				ResourceLocation picked = items.get(idx);
				// Special placeholders hand over the exact cached stack; other picks hand over an
				// id string, prefixed with texture: for texture entries. Either way the picker
				// closes after the pick.
				ItemStack specialStack = specialPickerStackCache.get(picked);
				if (specialStack != null && !specialStack.isEmpty())
					setPickedStack(specialStack);
				else
					setPickedItem(activePickerTab(tabs).textureTab() || isTextureLocation(picked) ? "texture:" + picked : picked.toString());
				closeItemPicker();
				return true;
			}
		}
		return true;
	}

	/**
	 * Hit area is the box's x, y and width with a fixed 18 px height, the height the boxes are
	 * drawn at.
	 */
	private boolean clickItemChoice(EditBox box, ItemPickTarget target, double mouseX, double mouseY) {
		if (box != null && isHover(mouseX, mouseY, box.getX(), box.getY(), box.getWidth(), 18)) {
			openItemPicker(target);
			return true;
		}
		return false;
	}
	/**
	 * Starts every opening at the first tab and page with an empty search; blanking the filter key
	 * forces a fresh filter even if the key would otherwise match. Form boxes lose focus so typing
	 * reaches only the search box.
	 */
	private void openItemPicker(ItemPickTarget target) {
		this.itemPickTarget = target;
		this.itemPickScroll = 0;
		this.itemPickTabPage = 0;
		this.itemPickTab = 0;
		this.itemPickerSearchBox.setValue("");
		this.cachedFilteredItemsKey = "";
	this.itemPickerSearchBox.setFocused(false);
		clearBoxFocus(shopNameBox, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox);
	}

	/**
	 * Leaves cachedPickerTabs and the filter cache in place for the next opening.
	 */
	private void closeItemPicker() {
		this.itemPickTarget = ItemPickTarget.NONE;
		this.draggingPickerScroll = false;
	this.itemPickerSearchBox.setFocused(false);
	}

	/**
	 * Writes a plain id into the field of the current target and blanks any stored full-stack
	 * value for that field.
	 */
	private void setPickedItem(String itemId) {
		if (itemPickTarget == ItemPickTarget.SHOP_ICON) {
			shopIconBox.setValue(itemId);
		} else if (itemPickTarget == ItemPickTarget.SERVER_SELL) {
			sellItemBox.setValue(itemId);
			selectedServerSellStackValue = "";
		} else if (itemPickTarget == ItemPickTarget.SERVER_ICON) {
			serverIconValue = itemId;
			selectedServerIconStackValue = "";
		} else if (itemPickTarget == ItemPickTarget.PRICE) {
			priceItemBox.setValue(itemId);
			selectedPriceStackValue = "";
		}
	}

	/**
	 * Keeps the item id in the visible field and the full encoded stack beside it, so the field
	 * shows a name while the stack keeps its enchantments or potion contents. SHOP_ICON has no
	 * stack field and gets only the id.
	 */
	private void setPickedStack(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return;
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (id == null) return;
		String itemId = id.toString();
		String encoded = encodeStackValue(stack);
		if (itemPickTarget == ItemPickTarget.SERVER_SELL) {
			sellItemBox.setValue(itemId);
			selectedServerSellStackValue = encoded;
		} else if (itemPickTarget == ItemPickTarget.PRICE) {
			priceItemBox.setValue(itemId);
			selectedPriceStackValue = encoded;
		} else if (itemPickTarget == ItemPickTarget.SERVER_ICON) {
			serverIconValue = itemId;
			selectedServerIconStackValue = encoded;
		} else {
			setPickedItem(itemId);
		}
	}

	/**
	 * Saves the stack through MarketNbtUtil under a Stack key and returns stack: plus the
	 * compound's text form; any exception yields an empty string, which leaves that field of the
	 * listing empty.
	 */
	private String encodeStackValue(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return "";
		try {
			CompoundTag parent = new CompoundTag();
			net.mcreator.marketplayer.market.MarketNbtUtil.saveStack(parent, "Stack", stack.copy(), world.registryAccess());
			return "stack:" + parent.toString();
		} catch (Exception ignored) {
			return "";
		}
	}
	private String pickerTitle() {
		if (itemPickTarget == ItemPickTarget.SHOP_ICON) return "Choose shop icon";
		if (itemPickTarget == ItemPickTarget.SERVER_SELL) return "Choose sell item";
		if (itemPickTarget == ItemPickTarget.SERVER_ICON) return "Choose icon / texture";
		if (itemPickTarget == ItemPickTarget.PRICE) return "Choose price item";
		return "Choose item";
	}

	/**
	 * Built per target and cached. Creative tabs are sorted vanilla-first, tabs whose names
	 * contain search, operator, hotbar, inventory, survival or admin are skipped, admin utility
	 * items are removed, and tabs left empty are dropped. Later steps insert tabs at index 0, so
	 * the final order for a server icon is Textures, All, Special, then the creative tabs.
	 */
	private List<PickerTab> pickerTabs() {
		if (cachedPickerTabs != null && cachedPickerTabsTarget == itemPickTarget) return cachedPickerTabs;

		List<PickerTab> tabs = new ArrayList<>();
		List<ResourceLocation> tabIds = new ArrayList<>(BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
		tabIds.sort((a, b) -> compareCreativeTabs(a, b));

		for (ResourceLocation tabId : tabIds) {
			Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
			Component label = creativeTabLabel(tabObj, tabId);
			if (isHiddenCreativeTab(tabId, label)) continue;
			List<ResourceLocation> tabItems = uniqueResourceLocations(creativeTabItems(tabObj));
			// A tab that reports no display items gets a list guessed from item paths by
			// fallbackCreativeTabItems.
			if (tabItems.isEmpty()) tabItems = uniqueResourceLocations(fallbackCreativeTabItems(tabId));
			if (tabItems.isEmpty()) continue;

			List<ResourceLocation> cleanItems = new ArrayList<>();
			for (ResourceLocation itemId : tabItems) {
				Item item = BuiltInRegistries.ITEM.get(itemId);
				ItemStack stack = item.getDefaultInstance();
				if (stack.isEmpty() || item == Items.AIR || isAdminUtilityItem(itemId)) continue;
				cleanItems.add(itemId);
			}
			cleanItems = sortCreativeItemsForTab(tabId, cleanItems);

			if (cleanItems.isEmpty()) continue;
			ItemStack icon = creativeTabIcon(tabObj);
			tabs.add(new PickerTab(tabId.toString(), label, icon, cleanItems, false, false));
		}

		// When no tab survives, a single Items tab of every usable registered item keeps the
		// picker usable.
		if (tabs.isEmpty()) {
			List<ResourceLocation> emergencyItems = new ArrayList<>();
			for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
				Item item = BuiltInRegistries.ITEM.get(id);
				ItemStack stack = item.getDefaultInstance();
				if (stack.isEmpty() || item == Items.AIR || isAdminUtilityItem(id)) continue;
				emergencyItems.add(id);
			}
			tabs.add(new PickerTab("marketplayer:fallback", Component.literal("Items"), Items.CHEST.getDefaultInstance(), emergencyItems, false, false));
		}

// Only sell, price and icon picks get the Special tab of enchanted books, potions and tipped
// arrows; a shop icon pick would keep only the item id anyway.
if (itemPickTarget == ItemPickTarget.SERVER_SELL || itemPickTarget == ItemPickTarget.PRICE || itemPickTarget == ItemPickTarget.SERVER_ICON) {
	specialPickerStackCache.clear();
	List<ResourceLocation> specialItems = specialMarketPickerItems();
	if (!specialItems.isEmpty()) {
		tabs.add(0, new PickerTab("marketplayer:special", Component.literal("Special"), Items.ENCHANTED_BOOK.getDefaultInstance(), specialItems, false, false));
	}
}

// All merges every tab built so far, in tab order with repeats removed, then puts the
// trade-priority items first. prioritizeAllTabTradeItems keeps only registered items, so the
// Special placeholder ids do not reach All, and the Textures tab is added afterwards, so All holds
// no textures.
List<ResourceLocation> allItems = prioritizeAllTabTradeItems(allPickerItems(tabs));
		tabs.add(0, new PickerTab("marketplayer:all", Component.literal("All"), Items.EMERALD.getDefaultInstance(), allItems, true, false));

		if (itemPickTarget == ItemPickTarget.SERVER_ICON) {
			tabs.add(0, new PickerTab("marketplayer:textures", Component.literal("Textures"), Items.PAINTING.getDefaultInstance(), textureResources(), false, true));
		}

		cachedPickerTabsTarget = itemPickTarget;
		cachedPickerTabs = tabs;

		return cachedPickerTabs;
	}



/**
 * Collects every enchanted book, potion, splash potion, lingering potion and tipped arrow shown in
 * any creative tab, falls back to the plain default of each when none are found, and drops repeats
 * by stackIdentity. The N-th distinct stack gets the id special_stack_N.
 */
private List<ResourceLocation> specialMarketPickerItems() {
	List<ResourceLocation> result = new ArrayList<>();
	specialPickerStackCache.clear();
	List<ItemStack> stacks = new ArrayList<>();

	for (ResourceLocation tabId : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
		Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
		for (ItemStack stack : creativeTabStackCopies(tabObj)) if (isSpecialPickerStack(stack)) stacks.add(stack.copy());
	}

	if (stacks.isEmpty()) {
		stacks.add(Items.ENCHANTED_BOOK.getDefaultInstance());
		stacks.add(Items.POTION.getDefaultInstance());
		stacks.add(Items.SPLASH_POTION.getDefaultInstance());
		stacks.add(Items.LINGERING_POTION.getDefaultInstance());
		stacks.add(Items.TIPPED_ARROW.getDefaultInstance());
	}

	java.util.Set<String> seen = new LinkedHashSet<>();
	int index = 0;
	for (ItemStack stack : stacks) {
		if (stack == null || stack.isEmpty()) continue;
		String identity = stackIdentity(stack);
		if (!seen.add(identity)) continue;
		// Each distinct stack gets a placeholder id; the real stack is kept in the cache under it
		ResourceLocation fakeId = ResourceLocation.fromNamespaceAndPath("marketplayer", "special_stack_" + index++);
		specialPickerStackCache.put(fakeId, stack.copy());
		result.add(fakeId);
	}

	return result;
}

/**
 * Copies each non-empty display stack; reflection covers tab objects that are not CreativeModeTab,
 * and on any exception the stacks collected so far are returned.
 */
private List<ItemStack> creativeTabStackCopies(Object tabObj) {
	List<ItemStack> out = new ArrayList<>();
	if (tabObj == null) return out;
	try {
		Object value;
		if (tabObj instanceof CreativeModeTab tab) {
			value = tab.getDisplayItems();
		} else {
			value = tabObj.getClass().getMethod("getDisplayItems").invoke(tabObj);
		}
		if (value instanceof Iterable<?> iterable) {
			for (Object obj : iterable) if (obj instanceof ItemStack stack && !stack.isEmpty()) out.add(stack.copy());
		}
	} catch (Exception ignored) {}
	return out;
}

private boolean isSpecialPickerStack(ItemStack stack) {
	if (stack == null || stack.isEmpty()) return false;
	Item item = stack.getItem();
	if (item == Items.ENCHANTED_BOOK) return true;
	if (item == Items.POTION || item == Items.SPLASH_POTION || item == Items.LINGERING_POTION) return true;
	if (item == Items.TIPPED_ARROW) return true;
	return false;
}

/**
 * Item id plus the text of all data components, so two potions of the same item but different
 * contents count as different stacks.
 */
private String stackIdentity(ItemStack stack) {
	if (stack == null || stack.isEmpty()) return "empty";
	ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
	return id + "|" + stack.getComponents().toString();
}

	private List<ResourceLocation> allPickerItems(List<PickerTab> tabs) {
		List<ResourceLocation> all = new ArrayList<>();
		Set<ResourceLocation> seen = new LinkedHashSet<>();
		for (PickerTab tab : tabs) {
			if (tab == null) continue;
			for (ResourceLocation id : tab.items()) {
				if (id == null || !seen.add(id)) continue;
				all.add(id);
			}
		}
		return all;
	}

	/**
	 * Priority entries come first in list order, then every other input item in its own order;
	 * both passes drop unavailable and repeated ids.
	 */
	private List<ResourceLocation> prioritizeAllTabTradeItems(List<ResourceLocation> items) {
		List<ResourceLocation> result = new ArrayList<>();
		Set<ResourceLocation> seen = new LinkedHashSet<>();
		for (String itemId : ALL_TAB_TRADE_PRIORITY) {
			ResourceLocation id = tradePriorityId(itemId);
			if (!isAvailablePickerItem(id) || !seen.add(id)) continue;
			result.add(id);
		}
		for (ResourceLocation id : items) {
			if (!isAvailablePickerItem(id) || !seen.add(id)) continue;
			result.add(id);
		}
		return result;
	}

	/**
	 * Lower-cases and trims; a bare name like emerald becomes minecraft:emerald, while a blank or
	 * malformed id returns null, which isAvailablePickerItem rejects.
	 */
	private ResourceLocation tradePriorityId(String itemId) {
		try {
			String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
			if (id.isBlank()) return null;
			return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("minecraft", id);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Usable means registered, not air, not an admin utility item, and with a non-empty default
	 * stack.
	 */
	private boolean isAvailablePickerItem(ResourceLocation id) {
		if (id == null || isAdminUtilityItem(id) || !BuiltInRegistries.ITEM.containsKey(id)) return false;
		Item item = BuiltInRegistries.ITEM.get(id);
		return item != null && item != Items.AIR && !item.getDefaultInstance().isEmpty();
	}

	/**
	 * Matches by substring on the full id, the path and the lower-cased label; any tab whose id or
	 * name contains search, operator, hotbar, inventory, survival or admin is hidden, while
	 * op_block is checked on the id and path only.
	 */
	private boolean isHiddenCreativeTab(ResourceLocation tabId, Component label) {
		String id = tabId == null ? "" : tabId.toString().toLowerCase(Locale.ROOT);
		String path = tabId == null ? "" : tabId.getPath().toLowerCase(Locale.ROOT);
		String name = label == null ? "" : label.getString().toLowerCase(Locale.ROOT);
		return id.contains("search") || path.contains("search") || name.contains("search")
				|| id.contains("operator") || path.contains("operator") || name.contains("operator")
				|| id.contains("op_block") || path.contains("op_block") || id.contains("hotbar")
				|| path.contains("hotbar") || name.contains("hotbar") || id.contains("inventory")
				|| path.contains("inventory") || name.contains("inventory") || id.contains("survival")
				|| path.contains("survival") || name.contains("survival") || id.contains("admin")
				|| path.contains("admin") || name.contains("admin");
	}

	/**
	 * Judged by path substrings, except light, which must match the whole path so that items
	 * merely containing it in their path stay available. A null id counts as admin so callers skip
	 * it.
	 */
	private boolean isAdminUtilityItem(ResourceLocation id) {
		if (id == null) return true;
		String p = id.getPath().toLowerCase(Locale.ROOT);
		return p.contains("command_block") || p.contains("structure_block") || p.contains("structure_void")
				|| p.contains("jigsaw") || p.contains("barrier") || p.contains("debug_stick")
				|| p.equals("light");
	}

	/**
	 * Filters the active tab's items, or every tab's items once a search is typed, and caches the
	 * result by target, tab and query. A non-blank query also resets the tab, page and scroll to
	 * the first tab.
	 */
	private List<ResourceLocation> filteredPickerItems() {
		List<PickerTab> tabs = pickerTabs();
		if (tabs.isEmpty()) return new ArrayList<>();
		String q = itemPickerSearchBox == null ? "" : itemPickerSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
		if (!q.isBlank() && itemPickTab != 0) {
			itemPickTab = 0;
			itemPickTabPage = 0;
			itemPickScroll = 0;
		}
		String cacheKey = itemPickTarget + "|" + itemPickTab + "|" + q;
		if (cacheKey.equals(cachedFilteredItemsKey)) return cachedFilteredItems;

		List<ResourceLocation> result = new ArrayList<>();
		PickerTab tab = activePickerTab(tabs);
		List<ResourceLocation> sourceItems = q.isBlank() ? tab.items() : allPickerItems(tabs);
		String namespaceQuery = "";
		String itemQuery = q;
		// A query starting with @ filters by namespace: @minecraft dia keeps minecraft entries
		// whose text contains dia, and @minecraft alone keeps every minecraft entry.
		if (q.startsWith("@")) {
			String raw = q.substring(1).trim();
			int split = raw.indexOf(' ');
			if (split >= 0) {
				namespaceQuery = raw.substring(0, split).trim();
				itemQuery = raw.substring(split + 1).trim();
			} else {
				namespaceQuery = raw;
				itemQuery = "";
			}
		}
		// Special placeholders are matched under their real item's namespace and id, and by the
		// stored stack's hover name.
		for (ResourceLocation id : sourceItems) {
			ItemStack specialStack = specialPickerStackCache.get(id);
			ResourceLocation realId = id;
			if (specialStack != null && !specialStack.isEmpty()) {
				ResourceLocation stackId = BuiltInRegistries.ITEM.getKey(specialStack.getItem());
				if (stackId != null) realId = stackId;
			}
			String namespace = realId.getNamespace().toLowerCase(Locale.ROOT);
			String full = realId.toString().toLowerCase(Locale.ROOT);
			String clean = cleanItemPath(realId.getPath()).toLowerCase(Locale.ROOT);
			String label = clean;
			// Textures are matched by their cleaned path only; items also by their lower-cased
			// hover name, and admin utility items are skipped unless they came from the special
			// cache.
			if (!isTextureLocation(id)) {
				ItemStack stack = specialStack != null ? specialStack : pickerStack(id);
				if (stack.isEmpty() || (specialStack == null && isAdminUtilityItem(id))) continue;
				label = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
			}
			if (!namespaceQuery.isBlank() && !namespace.startsWith(namespaceQuery) && !namespace.contains(namespaceQuery)) continue;
			if (!itemQuery.isBlank() && !label.contains(itemQuery) && !clean.contains(itemQuery) && !full.contains(itemQuery)) continue;
			result.add(id);
		}
		cachedFilteredItemsKey = cacheKey;
		cachedFilteredItems = uniqueResourceLocations(result);
		return cachedFilteredItems;
	}

	/**
	 * Returns an empty placeholder tab when there are none and clamps the selected index
	 * otherwise, so callers need no bounds checks.
	 */
	private PickerTab activePickerTab(List<PickerTab> tabs) {
		if (tabs == null || tabs.isEmpty()) return new PickerTab("empty", Component.literal(""), ItemStack.EMPTY, List.of(), false, false);
		return tabs.get(clamp(itemPickTab, 0, tabs.size() - 1));
	}

	/**
	 * Uses the tab's display name; otherwise the cleaned path, so building_blocks becomes Building
	 * Blocks.
	 */
	private Component creativeTabLabel(Object tabObj, ResourceLocation fallback) {
		if (tabObj instanceof CreativeModeTab tab) return tab.getDisplayName();
		try {
			Object value = tabObj.getClass().getMethod("getDisplayName").invoke(tabObj);
			if (value instanceof Component component) return component;
		} catch (Exception ignored) {}
		return Component.literal(cleanItemPath(fallback.getPath()));
	}

	/**
	 * Falls back to a chest when the tab offers no usable icon.
	 */
	private ItemStack creativeTabIcon(Object tabObj) {
		if (tabObj instanceof CreativeModeTab tab) {
			ItemStack stack = tab.getIconItem();
			if (stack != null && !stack.isEmpty()) return stack.copy();
		}
		try {
			Object value = tabObj.getClass().getMethod("getIconItem").invoke(tabObj);
			if (value instanceof ItemStack stack && !stack.isEmpty()) return stack.copy();
		} catch (Exception ignored) {}
		return Items.CHEST.getDefaultInstance();
	}

	/**
	 * Direct access first; reflection is tried only when that found nothing.
	 */
	private List<ResourceLocation> creativeTabItems(Object tabObj) {
		List<ResourceLocation> result = new ArrayList<>();
		if (tabObj == null) return result;
		if (tabObj instanceof CreativeModeTab tab) addCreativeStacks(result, tab.getDisplayItems());
		if (!result.isEmpty()) return result;
		try {
			Object value = tabObj.getClass().getMethod("getDisplayItems").invoke(tabObj);
			if (value instanceof Iterable<?> iterable) addCreativeStacks(result, iterable);
		} catch (Exception ignored) {}
		return result;
	}

	/**
	 * Keeps one id per item, so variants of one item that differ only in data collapse into a
	 * single entry; only the Special tab keeps such variants apart.
	 */
	private void addCreativeStacks(List<ResourceLocation> result, Iterable<?> stacks) {
		if (stacks == null) return;
		for (Object obj : stacks) {
			if (!(obj instanceof ItemStack stack) || stack.isEmpty()) continue;
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (id == null || stack.getItem() == Items.AIR || result.contains(id)) continue;
			result.add(id);
		}
	}

	/**
	 * Guesses a tab's items from item paths when the tab itself lists none. Each usable item is
	 * classed by substrings of its path, and the tab path picks the class: oak_log is a block
	 * whose path contains log, so it lands in a tab whose path contains natural. A tab path
	 * matching no known word gets the plain non-block items.
	 */
	private List<ResourceLocation> fallbackCreativeTabItems(ResourceLocation tabId) {
		List<ResourceLocation> result = new ArrayList<>();

		if (tabId == null)
			return result;

		String tab = tabId.getPath().toLowerCase(Locale.ROOT);

		for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
			Item item = BuiltInRegistries.ITEM.get(id);
			ItemStack stack = item.getDefaultInstance();

			if (stack.isEmpty() || item == Items.AIR)
				continue;

			if (isAdminUtilityItem(id))
				continue;

			String path = id.getPath().toLowerCase(Locale.ROOT);
			boolean block = item instanceof BlockItem;

			boolean spawnEgg = path.endsWith("spawn_egg");
			boolean combat = path.contains("sword") || path.contains("bow") || path.contains("crossbow")
					|| path.contains("trident") || path.contains("shield") || path.contains("helmet")
					|| path.contains("chestplate") || path.contains("leggings") || path.contains("boots")
					|| path.contains("armor") || path.contains("arrow") || path.contains("mace");

			boolean tool = path.contains("pickaxe") || path.contains("axe") || path.contains("shovel")
					|| path.contains("hoe") || path.contains("fishing_rod") || path.contains("shears")
					|| path.contains("flint_and_steel") || path.contains("bucket") || path.contains("compass")
					|| path.contains("clock") || path.contains("brush") || path.contains("lead")
					|| path.contains("name_tag") || path.contains("saddle") || path.contains("elytra")
					|| path.contains("minecart") || path.contains("boat");

			boolean food = path.contains("apple") || path.contains("bread") || path.contains("beef")
					|| path.contains("porkchop") || path.contains("chicken") || path.contains("mutton")
					|| path.contains("cod") || path.contains("salmon") || path.contains("rabbit")
					|| path.contains("stew") || path.contains("soup") || path.contains("carrot")
					|| path.contains("potato") || path.contains("beetroot") || path.contains("melon")
					|| path.contains("pie") || path.contains("cake") || path.contains("cookie")
					|| path.contains("berries") || path.contains("honey_bottle") || path.contains("milk_bucket")
					|| path.contains("dried_kelp") || path.contains("pumpkin_pie");

			boolean redstone = path.contains("redstone") || path.contains("piston") || path.contains("repeater")
					|| path.contains("comparator") || path.contains("observer") || path.contains("dispenser")
					|| path.contains("dropper") || path.contains("hopper") || path.contains("lever")
					|| path.contains("button") || path.contains("pressure_plate") || path.contains("rail")
					|| path.contains("lamp") || path.contains("sensor") || path.contains("target")
					|| path.contains("tripwire") || path.contains("note_block") || path.contains("daylight_detector");

			boolean colored = path.contains("wool") || path.contains("carpet") || path.contains("concrete")
					|| path.contains("terracotta") || path.contains("stained_glass") || path.contains("glazed_terracotta")
					|| path.contains("banner") || path.contains("candle") || path.contains("bed")
					|| path.contains("shulker_box");

			boolean natural = path.contains("log") || path.contains("wood") || path.contains("leaves")
					|| path.contains("sapling") || path.contains("dirt") || path.contains("grass")
					|| path.contains("sand") || path.contains("gravel") || path.contains("stone")
					|| path.contains("ore") || path.contains("flower") || path.contains("mushroom")
					|| path.contains("coral") || path.contains("kelp") || path.contains("vine")
					|| path.contains("roots") || path.contains("nylium") || path.contains("netherrack")
					|| path.contains("end_stone") || path.contains("ice") || path.contains("snow")
					|| path.contains("mud") || path.contains("clay") || path.contains("moss")
					|| path.contains("cactus") || path.contains("bamboo") || path.contains("pumpkin")
					|| path.contains("melon");

			boolean functional = path.contains("crafting_table") || path.contains("furnace") || path.contains("chest")
					|| path.contains("barrel") || path.contains("anvil") || path.contains("enchanting_table")
					|| path.contains("beacon") || path.contains("brewing_stand") || path.contains("cauldron")
					|| path.contains("grindstone") || path.contains("smithing_table") || path.contains("stonecutter")
					|| path.contains("loom") || path.contains("cartography_table") || path.contains("fletching_table")
					|| path.contains("lectern") || path.contains("bookshelf") || path.contains("ladder")
					|| path.contains("scaffolding") || path.contains("torch") || path.contains("lantern")
					|| path.contains("campfire") || path.contains("bell") || path.contains("bed")
					|| path.contains("door") || path.contains("trapdoor") || path.contains("fence")
					|| path.contains("gate") || path.contains("sign") || path.contains("banner")
					|| path.contains("painting") || path.contains("item_frame") || path.contains("flower_pot")
					|| path.contains("jukebox") || path.contains("note_block");

			boolean match;

			// The first tab word found decides; building takes the blocks that no other class
			// claimed.
			if (tab.contains("building"))
				match = block && !colored && !natural && !functional && !redstone;
			else if (tab.contains("colored"))
				match = colored;
			else if (tab.contains("natural"))
				match = natural && block;
			else if (tab.contains("functional"))
				match = functional;
			else if (tab.contains("redstone"))
				match = redstone;
			else if (tab.contains("tool") || tab.contains("util"))
				match = tool && !combat;
			else if (tab.contains("combat"))
				match = combat;
			else if (tab.contains("food") || tab.contains("drink"))
				match = food;
			else if (tab.contains("ingredient"))
				match = !block && !spawnEgg && !combat && !tool && !food;
			else if (tab.contains("spawn"))
				match = spawnEgg;
			else
				match = !block && !spawnEgg && !combat && !tool && !food;

			if (match && !result.contains(id))
				result.add(id);
		}

		return result;
	}

	private List<ResourceLocation> uniqueResourceLocations(List<ResourceLocation> input) {
		List<ResourceLocation> result = new ArrayList<>();
		Set<ResourceLocation> seen = new LinkedHashSet<>();

		for (ResourceLocation id : input) {
			if (seen.add(id))
				result.add(id);
		}

		return result;
	}

	/**
	 * Sorts by creativeItemOrder rank, then by cleaned name ignoring case.
	 */
	private List<ResourceLocation> sortCreativeItemsForTab(ResourceLocation tabId, List<ResourceLocation> items) {
		List<ResourceLocation> result = new ArrayList<>(uniqueResourceLocations(items));

		if (tabId == null)
			return result;

		String tab = tabId.getPath().toLowerCase(Locale.ROOT);

		result.sort((a, b) -> {
			int ra = creativeItemOrder(tab, a);
			int rb = creativeItemOrder(tab, b);

			if (ra != rb)
				return Integer.compare(ra, rb);

			return cleanItemPath(a.getPath()).compareToIgnoreCase(cleanItemPath(b.getPath()));
		});

		return result;
	}

	/**
	 * Rank of an item inside a tab, lower first. Tool, combat and food tabs use exact lists,
	 * redstone and the block tabs use substring groups, colored blocks use colorOrder, and any
	 * other tab gives every item 5000, leaving the name order.
	 */
	private int creativeItemOrder(String tab, ResourceLocation id) {
		String p = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);

		if (tab.contains("tool") || tab.contains("util")) {
			return listedOrder(p, new String[]{
					"wooden_shovel", "wooden_pickaxe", "wooden_axe", "wooden_hoe",
					"stone_shovel", "stone_pickaxe", "stone_axe", "stone_hoe",
					"iron_shovel", "iron_pickaxe", "iron_axe", "iron_hoe",
					"golden_shovel", "golden_pickaxe", "golden_axe", "golden_hoe",
					"diamond_shovel", "diamond_pickaxe", "diamond_axe", "diamond_hoe",
					"netherite_shovel", "netherite_pickaxe", "netherite_axe", "netherite_hoe",
					"bucket", "water_bucket", "lava_bucket", "powder_snow_bucket", "milk_bucket",
					"cod_bucket", "salmon_bucket", "tropical_fish_bucket", "pufferfish_bucket",
					"axolotl_bucket", "tadpole_bucket", "flint_and_steel", "fire_charge",
					"bone_meal", "shears", "brush", "fishing_rod", "carrot_on_a_stick",
					"warped_fungus_on_a_stick", "lead", "name_tag", "saddle",
					"compass", "recovery_compass", "clock", "spyglass", "map", "filled_map",
					"ender_pearl", "ender_eye"
			});
		}

		if (tab.contains("combat")) {
			return listedOrder(p, new String[]{
					"wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword", "mace",
					"wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe",
					"trident", "shield",
					"leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots",
					"chainmail_helmet", "chainmail_chestplate", "chainmail_leggings", "chainmail_boots",
					"iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots",
					"golden_helmet", "golden_chestplate", "golden_leggings", "golden_boots",
					"diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots",
					"netherite_helmet", "netherite_chestplate", "netherite_leggings", "netherite_boots",
					"turtle_helmet", "elytra", "bow", "crossbow", "arrow", "spectral_arrow", "tipped_arrow"
			});
		}

		if (tab.contains("food") || tab.contains("drink")) {
			return listedOrder(p, new String[]{
					"apple", "golden_apple", "enchanted_golden_apple", "melon_slice", "sweet_berries", "glow_berries",
					"chorus_fruit", "carrot", "golden_carrot", "potato", "baked_potato", "poisonous_potato",
					"beetroot", "dried_kelp", "beef", "cooked_beef", "porkchop", "cooked_porkchop", "mutton",
					"cooked_mutton", "chicken", "cooked_chicken", "rabbit", "cooked_rabbit", "cod", "cooked_cod",
					"salmon", "cooked_salmon", "tropical_fish", "pufferfish", "bread", "cookie", "cake",
					"pumpkin_pie", "beetroot_soup", "mushroom_stew", "rabbit_stew", "suspicious_stew",
					"honey_bottle", "milk_bucket"
			});
		}

		if (tab.contains("redstone")) {
			return groupOrder(p, new String[]{
					"redstone", "torch", "repeater", "comparator", "lever", "button", "pressure_plate",
					"piston", "observer", "dispenser", "dropper", "hopper", "rail", "minecart",
					"target", "daylight", "sculk", "lamp", "door", "trapdoor"
			});
		}

		if (tab.contains("colored"))
			return colorOrder(p);

		// Spawn eggs get a rank derived from a hash of the name: deterministic, but not
		// alphabetical. Items that are not eggs get 0x4000, one past the largest egg rank, so they
		// sink below every egg.
		if (tab.contains("spawn"))
			return p.endsWith("spawn_egg") ? cleanItemPath(p).hashCode() & 0x3FFF : 0x4000;

		if (tab.contains("building") || tab.contains("natural") || tab.contains("functional") || tab.contains("ingredient")) {
			return groupOrder(p, new String[]{
					"stone", "granite", "diorite", "andesite", "deepslate", "tuff", "calcite", "dripstone",
					"grass", "dirt", "mud", "sand", "gravel", "clay", "snow", "ice",
					"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped",
					"copper", "iron", "gold", "diamond", "emerald", "netherite", "coal", "lapis", "redstone", "quartz", "amethyst"
			});
		}

		return 5000;
	}

	/**
	 * Listed paths rank by position, so iron_pickaxe is 9 in the tool list. Unlisted ones get
	 * 10000 plus a 14-bit hash, so they all follow the list, in an order that is stable but not
	 * alphabetical.
	 */
	private int listedOrder(String path, String[] order) {
		for (int i = 0; i < order.length; i++) {
			if (path.equals(order[i]))
				return i;
		}

		return 10000 + (cleanItemPath(path).hashCode() & 0x3FFF);
	}

	/**
	 * The first group that is a substring of the path decides, in steps of 100; with the block
	 * list, cobblestone matches stone and ranks 0, and oak_planks matches oak at index 16 and
	 * ranks 1600. Paths matching no group rank 9000.
	 */
	private int groupOrder(String path, String[] groups) {
		for (int i = 0; i < groups.length; i++) {
			if (path.contains(groups[i]))
				return i * 100;
		}

		return 9000;
	}

	/**
	 * Family index times 100 plus colour index, each 99 when nothing matches. red_wool gives
	 * family 0 and colour 5, rank 5; light_gray_concrete gives 3 * 100 + 1 = 301, since light_gray
	 * is tested before gray.
	 */
	private int colorOrder(String path) {
		String[] colors = {
				"white", "light_gray", "gray", "black",
				"brown", "red", "orange", "yellow",
				"lime", "green", "cyan", "light_blue",
				"blue", "purple", "magenta", "pink"
		};

		String[] families = {
				"wool", "carpet", "terracotta", "concrete", "concrete_powder", "stained_glass",
				"stained_glass_pane", "glazed_terracotta", "shulker_box", "bed", "candle", "banner"
		};

		int family = 99;

		for (int i = 0; i < families.length; i++) {
			if (path.contains(families[i])) {
				family = i;
				break;
			}
		}

		int color = 99;

		for (int i = 0; i < colors.length; i++) {
			if (path.startsWith(colors[i] + "_") || path.contains("_" + colors[i] + "_")) {
				color = i;
				break;
			}
		}

		return family * 100 + color;
	}

	/**
	 * Vanilla tabs follow creativeTabOrder's fixed ranks 0 to 9, other vanilla tabs rank 1000 and
	 * every other namespace ranks 2000; ties are ordered by namespace, then path, ignoring case.
	 */
	private int compareCreativeTabs(ResourceLocation a, ResourceLocation b) {
		int pa = creativeTabOrder(a);
		int pb = creativeTabOrder(b);

		if (pa != pb)
			return Integer.compare(pa, pb);

		int ns = a.getNamespace().compareToIgnoreCase(b.getNamespace());

		if (ns != 0)
			return ns;

		return a.getPath().compareToIgnoreCase(b.getPath());
	}

	private int creativeTabOrder(ResourceLocation id) {
		if (id == null)
			return 9999;

		if (!"minecraft".equals(id.getNamespace()))
			return 2000;

		String p = id.getPath().toLowerCase(Locale.ROOT);

		if (p.contains("building"))
			return 0;

		if (p.contains("colored"))
			return 1;

		if (p.contains("natural"))
			return 2;

		if (p.contains("functional"))
			return 3;

		if (p.contains("redstone"))
			return 4;

		if (p.contains("tool") || p.contains("util"))
			return 5;

		if (p.contains("combat"))
			return 6;

		if (p.contains("food") || p.contains("drink"))
			return 7;

		if (p.contains("ingredient"))
			return 8;

		if (p.contains("spawn"))
			return 9;

		return 1000;
	}

	private int comparePickerItems(ResourceLocation a, ResourceLocation b) {
		int ns = namespacePriority(a.getNamespace()) - namespacePriority(b.getNamespace());

		if (ns != 0)
			return ns;

		int ca = categoryPriority(a);
		int cb = categoryPriority(b);

		if (ca != cb)
			return ca - cb;

		int named = cleanItemPath(a.getPath()).compareToIgnoreCase(cleanItemPath(b.getPath()));

		if (named != 0)
			return named;

		return a.toString().compareToIgnoreCase(b.toString());
	}

	private int namespacePriority(String namespace) {
		return "minecraft".equals(namespace) ? 0 : 1;
	}

	private int categoryPriority(ResourceLocation id) {
		Item item = BuiltInRegistries.ITEM.get(id);
		String tab = vanillaTab(id, item);

		if ("Blocks".equals(tab))
			return 0;

		if ("Items".equals(tab))
			return 1;

		if ("Combat".equals(tab))
			return 2;

		if ("Tools".equals(tab))
			return 3;

		if ("Food".equals(tab))
			return 4;

		return 5;
	}

	private boolean matchesPickerTab(String tab, ResourceLocation id, Item item) {
		if ("All".equals(tab))
			return true;

		if (!"minecraft".equals(id.getNamespace()))
			return tab.equals(id.getNamespace());

		return tab.equals(vanillaTab(id, item));
	}

	private String vanillaTab(ResourceLocation id, Item item) {
		String p = id.getPath();

		if (
				p.contains("sword")
						|| p.contains("bow")
						|| p.contains("trident")
						|| p.contains("shield")
						|| p.contains("helmet")
						|| p.contains("chestplate")
						|| p.contains("leggings")
						|| p.contains("boots")
						|| p.contains("armor")
						|| p.contains("arrow")
		)
			return "Combat";

		if (
				p.contains("apple")
						|| p.contains("bread")
						|| p.contains("beef")
						|| p.contains("porkchop")
						|| p.contains("chicken")
						|| p.contains("mutton")
						|| p.contains("cod")
						|| p.contains("salmon")
						|| p.contains("rabbit")
						|| p.contains("stew")
						|| p.contains("soup")
						|| p.contains("carrot")
						|| p.contains("potato")
						|| p.contains("beetroot")
						|| p.contains("melon")
						|| p.contains("pie")
						|| p.contains("cake")
						|| p.contains("cookie")
						|| p.contains("berries")
						|| p.contains("honey_bottle")
		)
			return "Food";

		if (
				p.contains("pickaxe")
						|| p.contains("axe")
						|| p.contains("shovel")
						|| p.contains("hoe")
						|| p.contains("rod")
						|| p.contains("shears")
						|| p.contains("flint_and_steel")
						|| p.contains("bucket")
						|| p.contains("compass")
						|| p.contains("clock")
						|| p.contains("brush")
		)
			return "Tools";

		if (item instanceof BlockItem)
			return "Blocks";

		return "Items";
	}

	private String shortTabName(String tab) {
		if (tab == null || tab.isBlank())
			return "?";

		if (tab.length() <= 9)
			return tab;

		return tab.substring(0, 8) + ".";
	}

	private void renderSuggestions(GuiGraphics g, EditBox box, int mouseX, int mouseY) {
		if (box == null || !box.isFocused())
			return;

		List<ItemSuggestion> matches = findItemSuggestions(box.getValue(), 6);
		int x = box.getX();
		int y = box.getY() + 20;

		for (int i = 0; i < matches.size(); i++) {
			int yy = y + i * 12;
			String label = matches.get(i).label();

			g.fill(x, yy, x + box.getWidth(), yy + 11, 0xF02F2F2F);
			g.drawString(font, font.plainSubstrByWidth(label, box.getWidth() - 4), x + 2, yy + 2, 0xFFFFFF, false);
		}
	}

	/**
	 * The close button is tested first so it works even with a layer open. After that the first
	 * open layer takes the click outright, then the main page's buttons and lists, then the active
	 * form, which falls back to the default container handling when it returns false.
	 */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Box positions come from leftPos and topPos, which can have changed since the last frame.
		layoutEditBoxes();
		if (isHover(mouseX, mouseY, leftPos + imageWidth - 22, topPos + 7, 14, 14)) {
			minecraft.player.closeContainer();
			return true;
		}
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
			if (isCreativeAdmin() && isHover(mouseX, mouseY, leftPos + 86, topPos + 8, 24, 14)) {
				setMode(Mode.ADD_SHOP);
				return true;
			}
			if (isCreativeAdmin() && isHover(mouseX, mouseY, leftPos + 113, topPos + 8, 24, 14)) {
				MarketShop selected = ClientMarketCache.findShop(selectedShopId);
				// Only server shops can be deleted from here; a selected player shop gets an alert
				// instead of a dialog.
				if (selected != null && selected.serverShop) {
					confirmDeleteShopId = selected.id;
				} else {
					showGlobalAlertOverlay("Cannot delete player shop");
				}
				return true;
			}
			// Sends CLAIM with no arguments; the button is live only while the cache reports
			// payments waiting.
			if (ClientMarketCache.pendingPaymentCount > 0 && isHover(mouseX, mouseY, leftPos + imageWidth - 92, topPos + 8, 82, 14)) {
				PacketDistributor.sendToServer(new MarketActionMessage("CLAIM", "", "", "", 0, 0, 0, 0));
				return true;
			}
			// The shop scroll bar overlaps the rows' right edge, so it is tried before
			// handleShopClick.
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

	/**
	 * Switching mode clears the error and, for the two listing forms, every input they show, so
	 * each opens blank. The add-shop form keeps the name and icon last used.
	 */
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

	/**
	 * Mirrors renderShopList. The move arrows overlap the row's top edge, so they are tested
	 * first; MOVE_SHOP carries -1 for up and 1 for down in its first number. Selecting a shop also
	 * scrolls the card grid back to the top.
	 */
	private boolean handleShopClick(double mouseX, double mouseY) {
		int x = leftPos + LEFT_PANEL_X + 5;
		int y = topPos + LEFT_PANEL_Y + 6;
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
				rightScroll = 0;
				return true;
			}
		}
		return false;
	}

	private int listingVisualCount(int listingCount, boolean canAdd) {
		return Math.max(0, listingCount + (canAdd ? 1 : 0));
	}

	/**
	 * Nine listings plus the add card make 10 cards, ceil(10 / 4) = 3 rows, so with two rows
	 * visible the maximum is 1.
	 */
	private int maxListingScroll(int visualCount) {
		return Math.max(0, (int) Math.ceil(visualCount / (double) CARD_COLS) - CARD_ROWS);
	}

	private int maxListingScrollForCurrentShop() {
		MarketShop shop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(shop);
		return maxListingScroll(listingVisualCount(orderedListingsForShop(selectedShopId).size(), canAdd));
	}

	/**
	 * The listing bar runs down the right edge at leftPos + 432, from topPos + 32 for 194 px.
	 */
	private int listingScrollX() {
		return leftPos + imageWidth - 20;
	}

	private int listingScrollY() {
		return topPos + 24 + 8;
	}

	private int listingScrollH() {
		return imageHeight - 24 - 34;
	}

	/**
	 * Thumb height is max(20, h / (max + 1)); with h 194 and max 1 that is 97 px, and its top
	 * moves 97 * rightScroll px.
	 */
	private void renderListingScrollBar(GuiGraphics g, int visualCount) {
		int x = listingScrollX();
		int y = listingScrollY();
		int h = listingScrollH();
		int max = maxListingScroll(visualCount);
		g.fill(x, y, x + LISTING_SCROLL_W, y + h, 0xFF555555);
		g.fill(x + 1, y + 1, x + LISTING_SCROLL_W - 1, y + h - 1, 0xFFC6C6C6);
		if (max <= 0) {
			g.fill(x + 1, y + 1, x + LISTING_SCROLL_W - 1, y + h - 1, 0xFF9A9A9A);
			return;
		}
		int thumbH = Math.max(20, h / (max + 1));
		int thumbY = y + (h - thumbH) * rightScroll / max;
		g.fill(x + 1, thumbY, x + LISTING_SCROLL_W - 1, thumbY + thumbH, 0xFF4F4F4F);
	}

	/**
	 * This bar has no arrow buttons; any click on it starts a drag and jumps to the cursor.
	 */
	private boolean handleListingScrollClick(double mouseX, double mouseY) {
		if (!isHover(mouseX, mouseY, listingScrollX(), listingScrollY(), LISTING_SCROLL_W, listingScrollH()))
			return false;
		draggingListingScroll = true;
		updateListingScrollFromMouse(mouseY);
		return true;
	}

	/**
	 * Same centring mapping as the other bars, with the range recomputed from the current shop.
	 */
	private void updateListingScrollFromMouse(double mouseY) {
		int max = maxListingScrollForCurrentShop();
		if (max <= 0) {
			rightScroll = 0;
			return;
		}
		int y = listingScrollY();
		int h = listingScrollH();
		int thumbH = Math.max(20, h / (max + 1));
		double ratio = (mouseY - y - thumbH / 2.0) / Math.max(1.0, h - thumbH);
		rightScroll = clamp((int) Math.round(ratio * max), 0, max);
	}

	/**
	 * Mirrors the card layout of renderListingCard. Buttons are tried in the order ?, R, D, then
	 * the buy strip. R sends RESTOCK at once, while D and the buy strip only open their
	 * confirmation layers.
	 */
	private boolean handleListingClick(double mouseX, double mouseY, int button) {
		int sx = leftPos + RIGHT_PANEL_X + LISTING_GRID_INSET;
		int sy = topPos + RIGHT_PANEL_Y + 10;
		java.util.List<MarketListing> list = orderedListingsForShop(selectedShopId);
		MarketShop shop = ClientMarketCache.findShop(selectedShopId);
		boolean canAdd = canAddToSelectedShop(shop);
		int maxItems = CARD_COLS * CARD_ROWS;
		for (int i = 0; i < maxItems; i++) {
			int idx = rightScroll * CARD_COLS + i;
			int x = sx + (i % CARD_COLS) * (CARD_W + CARD_GAP);
			int y = sy + (i / CARD_COLS) * (CARD_H + CARD_GAP);
			if (isHover(mouseX, mouseY, x, y, CARD_W, CARD_H)) {
				if (idx < list.size()) {
					MarketListing listing = list.get(idx);
					boolean hasRewardInfo = hasRewardInfo(listing);
					if (hasRewardInfo && isHover(mouseX, mouseY, x + CARD_W - 17, y + 3, 15, 13)) {
						rewardInfoListingId = listing.id;
						rewardInfoScroll = 0;
						return true;
					}
					if (canEditListing(listing)) {
						int editStartY = hasRewardInfo ? y + 18 : y + 3;
						if (isHover(mouseX, mouseY, x + CARD_W - 17, editStartY, 15, 13)) {
							PacketDistributor.sendToServer(new MarketActionMessage("RESTOCK", listing.id, "", "", 0, 0, 0, 0));
							return true;
						}
						if (isHover(mouseX, mouseY, x + CARD_W - 17, editStartY + 15, 15, 13)) {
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

	/**
	 * Create checks only that the icon resolves to a registered item and sends CREATE_SERVER_SHOP
	 * with the name and the resolved icon id. Clicks on nothing here drop the name box's focus and
	 * return false.
	 */
	private boolean handleAddShopClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(shopIconBox, ItemPickTarget.SHOP_ICON, mouseX, mouseY))
			return true;
		if (clickEditBox(shopNameBox, mouseX, mouseY, button, shopNameBox))
			return true;
		int x = leftPos + RIGHT_PANEL_X + 14;
		int y = topPos + RIGHT_PANEL_Y + 12;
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
		clearBoxFocus(shopNameBox);
		return false;
	}

	/**
	 * List validates in a fixed order and shows the first failure: no selection, nothing held to
	 * sell, no amount, no price, then an unpaid slot fee.
	 */
	private boolean handleAddPlayerListingClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(priceItemBox, ItemPickTarget.PRICE, mouseX, mouseY))
			return true;
		int x = leftPos + 18;
		int y = topPos + 24 + 36;
		for (int i = 0; i < PLAYER_INV_COLS * PLAYER_INV_ROWS; i++) {
			int slot = i + invScroll * PLAYER_INV_COLS;
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			int sy = y + (i / PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			// Empty slots cannot be selected; the click falls through to the later checks.
			if (isHover(mouseX, mouseY, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT) && !entity.getInventory().items.get(slot).isEmpty()) {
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
				// Non-admins are capped at what they hold: with 20 matching items and 64 typed, 20
				// is sent and the box is updated to show it.
				if (!isCreativeAdmin() && amount > total) {
					amount = total;
					sellAmountBox.setValue(String.valueOf(total));
				}
				// For this action the first text field carries the price item id and the numbers
				// carry the inventory slot, amount and price.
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

	/**
	 * Selecting a slot also fills the sell item with that stack's id, clears any command, and
	 * gives a blank or non-positive amount the stack's count and a blank or non-positive stock the
	 * value 1. A click on an empty slot is consumed without selecting.
	 */
	private boolean handleServerInventorySlotClick(double mouseX, double mouseY) {
		int x = leftPos + 18;
		int y = topPos + 24 + 36;
		for (int i = 0; i < PLAYER_INV_COLS * PLAYER_INV_ROWS; i++) {
			int slot = i + invScroll * PLAYER_INV_COLS;
			if (slot >= entity.getInventory().items.size())
				break;
			int sx = x + (i % PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			int sy = y + (i / PLAYER_INV_COLS) * PLAYER_INV_SLOT;
			if (!isHover(mouseX, mouseY, sx, sy, PLAYER_INV_SLOT, PLAYER_INV_SLOT))
				continue;
			ItemStack stack = entity.getInventory().items.get(slot);
			if (stack.isEmpty())
				return true;
			ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (itemId == null)
				return true;
			selectedInventorySlot = slot;
			sellItemBox.setValue(itemId.toString());
			selectedServerSellStackValue = "";
			commandBox.setValue("");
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

	/**
	 * Opening the sell-item picker clears the command and clicking the command box clears the sell
	 * item, so a listing carries one or the other. The icon slot in the footer opens the picker
	 * for the listing icon.
	 */
	private boolean handleAddServerListingClick(double mouseX, double mouseY, int button) {
		if (clickItemChoice(sellItemBox, ItemPickTarget.SERVER_SELL, mouseX, mouseY)) {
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
			// A command-only listing is sent with the command block as its sell item.
			if (sellId == null && !command.isBlank())
				sellId = "minecraft:command_block";
			if (sellAmount <= 0)
				sellAmount = 1;
			if (sellId == null || priceId == null || priceAmount <= 0 || stock <= 0) {
				errorText = "Check item, price, and stock.";
				return true;
			}
			String encoded = encodeServerListing(priceId, command, customNameBox.getValue(), serverIconValue, selectedServerSellStackValue, selectedPriceStackValue);
			// The inventory slot is sent only while it still holds the chosen sell item: select a
			// slot of diamonds, then pick emerald in the picker, and the source slot becomes -1.
			int sourceSlot = selectedInventorySlot >= 0 && sellId.equals(selectedInventoryItemId()) ? selectedInventorySlot : -1;
			// Fields: shop id, sell id, the encoded extras, then amount, price, stock and source
			// slot.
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

	private boolean handleSuggestionClick(EditBox box, double mouseX, double mouseY) {
		if (box == null || !box.isFocused()) return false;
		List<ItemSuggestion> matches = findItemSuggestions(box.getValue(), 6);
		int x = box.getX();
		int y = box.getY() + 20;
		for (int i = 0; i < matches.size(); i++) {
			if (isHover(mouseX, mouseY, x, y + i * 12, box.getWidth(), 11)) {
				box.setValue(matches.get(i).label());
				box.setFocused(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * A drag started on a scroll bar keeps updating it from the cursor's y until release, even
	 * when the pointer leaves the bar.
	 */
	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingPickerScroll && itemPickTarget != ItemPickTarget.NONE) {
			updatePickerScrollFromMouse(mouseY);
			return true;
		}
		if (draggingLeftShopScroll && mode == Mode.MAIN) {
			updateShopScrollFromMouse(mouseY);
			return true;
		}
		if (draggingListingScroll && mode == Mode.MAIN) {
			updateListingScrollFromMouse(mouseY);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	/**
	 * Releasing any button ends every drag.
	 */
	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		draggingPickerScroll = false;
		draggingListingScroll = false;
		draggingLeftShopScroll = false;
		return super.mouseReleased(mouseX, mouseY, button);
	}

	/**
	 * Each wheel step moves by the sign of scrollY only, so a large delta still moves one step.
	 * The reward panel scrolls 10 px, the picker one row, the main page shops or card rows
	 * depending on the panel under the cursor, and the forms' inventory one row; with the 36-slot
	 * main inventory that last range is ceil(36 / 9) - 4 = 0.
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!rewardInfoListingId.isBlank()) {
			MarketListing listing = findListing(rewardInfoListingId);
			int max = rewardInfoMaxScroll(listing);
			rewardInfoScroll = clamp(rewardInfoScroll - (int) Math.signum(scrollY) * 10, 0, max);
			return true;
		}
		if (itemPickTarget != ItemPickTarget.NONE) {
			int rows = pickerGridRows(pickerTabs());
			int max = maxPickerScroll(filteredPickerItems().size(), rows);
			itemPickScroll = clamp(itemPickScroll - (int) Math.signum(scrollY), 0, max);
			return true;
		}
		if (mode == Mode.MAIN) {
			if (isHover(mouseX, mouseY, leftPos + LEFT_PANEL_X, topPos + LEFT_PANEL_Y, LEFT_PANEL_W, imageHeight - LEFT_PANEL_Y - 10)) {
				leftScroll = clamp(leftScroll - (int) Math.signum(scrollY), 0, Math.max(0, ClientMarketCache.shops.size() - getVisibleShopRows()));
				return true;
			}
			if (isHover(mouseX, mouseY, leftPos + RIGHT_PANEL_X, topPos + RIGHT_PANEL_Y, imageWidth - RIGHT_PANEL_X - 10, imageHeight - RIGHT_PANEL_Y - 10)) {
				rightScroll = clamp(rightScroll - (int) Math.signum(scrollY), 0, maxListingScrollForCurrentShop());
				return true;
			}
		}
		if ((mode == Mode.ADD_PLAYER_LISTING || mode == Mode.ADD_SERVER_LISTING) && isHover(mouseX, mouseY, leftPos + 18, topPos + 60, PLAYER_INV_COLS * PLAYER_INV_SLOT, PLAYER_INV_ROWS * PLAYER_INV_SLOT)) {
			int max = Math.max(0, (int) Math.ceil(entity.getInventory().items.size() / (double) PLAYER_INV_COLS) - PLAYER_INV_ROWS);
			invScroll = clamp(invScroll - (int) Math.signum(scrollY), 0, max);
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/**
	 * Key 256 is Escape. It closes one layer at a time, leaving a form for the main page before
	 * finally closing the screen; this order differs from the one mouseClicked uses.
	 */
	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		if (key == 256) {
			if (itemPickTarget != ItemPickTarget.NONE) { closeItemPicker(); return true; }
			if (!rewardInfoListingId.isBlank()) { rewardInfoListingId = ""; rewardInfoScroll = 0; return true; }
			if (!confirmDeleteListingId.isBlank()) { confirmDeleteListingId = ""; return true; }
			if (!confirmDeleteShopId.isBlank()) { confirmDeleteShopId = ""; return true; }
			if (!pendingBuyListingId.isBlank()) { pendingBuyListingId = ""; return true; }
			if (mode != Mode.MAIN) { setMode(Mode.MAIN); return true; }
			minecraft.player.closeContainer();
			return true;
		}
		if (sendKeyToBoxes(key, scanCode, modifiers)) return true;
		// Consumes the inventory key, so pressing its letter while typing in a box cannot also
		// close the screen.
		if (minecraft != null && minecraft.options.keyInventory.matches(key, scanCode)) return true;
		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (sendCharToBoxes(codePoint, modifiers)) return true;
		return super.charTyped(codePoint, modifiers);
	}

	/**
	 * While the picker is open only its search box gets keys, and any edit returns it to the first
	 * tab, page and scroll. In a form the boxes are tried in turn until one reports it handled the
	 * key.
	 */
	private boolean sendKeyToBoxes(int key, int scanCode, int modifiers) {
		if (itemPickTarget != ItemPickTarget.NONE) {
			String before = itemPickerSearchBox.getValue();
			boolean handled = itemPickerSearchBox.keyPressed(key, scanCode, modifiers);
			if (!before.equals(itemPickerSearchBox.getValue())) {
				itemPickTab = 0;
				itemPickTabPage = 0;
				itemPickScroll = 0;
			}
			return handled;
		}
		if (mode == Mode.ADD_SHOP) return shopNameBox.keyPressed(key, scanCode, modifiers);
		if (mode == Mode.ADD_PLAYER_LISTING) {
			return sellAmountBox.keyPressed(key, scanCode, modifiers) || priceAmountBox.keyPressed(key, scanCode, modifiers);
		}
		if (mode == Mode.ADD_SERVER_LISTING) {
			return sellAmountBox.keyPressed(key, scanCode, modifiers) || priceAmountBox.keyPressed(key, scanCode, modifiers) || stockBox.keyPressed(key, scanCode, modifiers) || commandBox.keyPressed(key, scanCode, modifiers) || customNameBox.keyPressed(key, scanCode, modifiers);
		}
		return false;
	}

	/**
	 * Number boxes take digits only. Typing into the command box clears the sell item once the
	 * command is non-blank.
	 */
	private boolean sendCharToBoxes(char c, int modifiers) {
		if (itemPickTarget != ItemPickTarget.NONE) {
			String before = itemPickerSearchBox.getValue();
			boolean handled = itemPickerSearchBox.charTyped(c, modifiers);
			if (!before.equals(itemPickerSearchBox.getValue())) {
				itemPickTab = 0;
				itemPickTabPage = 0;
				itemPickScroll = 0;
			}
			return handled;
		}
		if (mode == Mode.ADD_SHOP) return shopNameBox.charTyped(c, modifiers);
		if (mode == Mode.ADD_PLAYER_LISTING) {
			return sendCharToNumberBoxes(c, modifiers, sellAmountBox, priceAmountBox);
		}
		if (mode == Mode.ADD_SERVER_LISTING) {
			if (commandBox.isFocused()) {
				boolean typed = commandBox.charTyped(c, modifiers);
				if (typed && !commandBox.getValue().trim().isBlank()) sellItemBox.setValue("");
				return typed;
			}
			if (customNameBox.isFocused()) return customNameBox.charTyped(c, modifiers);
			return sendCharToNumberBoxes(c, modifiers, sellAmountBox, priceAmountBox, stockBox);
		}
		return false;
	}

	/**
	 * Empty, so the default container title and inventory labels are not drawn over the custom
	 * layout.
	 */
	@Override protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}


	/**
	 * Keeps the current shop while the cache still has it; otherwise selects the first cached
	 * shop. With no shops cached the old id is left as it is.
	 */
	private void ensureSelectedShop() {
		if (!selectedShopId.isBlank() && ClientMarketCache.findShop(selectedShopId) != null) return;
		if (!ClientMarketCache.shops.isEmpty()) selectedShopId = ClientMarketCache.shops.get(0).id;
	}

	// The first 8 listings are free; each further slot costs 5 more diamonds than the previous one.
	private int playerSlotUnlockCost(int currentListingCount) {
		// With 8 listings the next slot costs (8 - 8 + 1) * 5 = 5 diamonds, with 9 it costs 10,
		// with 10 it costs 15.
		if (currentListingCount < FREE_PLAYER_LISTING_SLOTS) return 0;
		return (currentListingCount - FREE_PLAYER_LISTING_SLOTS + 1) * SLOT_UNLOCK_STEP_DIAMONDS;
	}

	private int currentAddSlotDiamondCost() {
		MarketShop shop = ClientMarketCache.findShop(selectedShopId);
		if (shop == null || shop.serverShop) return 0;
		return playerSlotUnlockCost(orderedListingsForShop(selectedShopId).size());
	}

	/**
	 * Prefers the client's own player and falls back to the menu's entity.
	 */
	private int playerDiamondCount() {
		Player player = Minecraft.getInstance().player != null ? Minecraft.getInstance().player : entity;
		if (player == null) return 0;
		return MarketInventoryUtil.countMatching(player, Items.DIAMOND.getDefaultInstance());
	}

	/**
	 * Server shops accept new listings only from a creative admin; player shops only from their
	 * owner.
	 */
	private boolean canAddToSelectedShop(MarketShop shop) {
		if (shop == null) return false;
		if (shop.serverShop) return isCreativeAdmin();
		return entity != null && shop.ownerUuid.equals(entity.getUUID());
	}

	/**
	 * Server listings are editable only by a creative admin; player listings by their owner or a
	 * creative admin.
	 */
	private boolean canEditListing(MarketListing listing) {
		if (listing == null) return false;
		if (listing.serverListing) return isCreativeAdmin();
		if (entity != null && listing.ownerUuid.equals(entity.getUUID())) return true;
		return isCreativeAdmin();
	}

	private boolean isOwnPlayerListing(MarketListing listing) {
		return listing != null && !listing.serverListing && entity != null && listing.ownerUuid != null && listing.ownerUuid.equals(entity.getUUID());
	}

	/**
	 * Needs both the cached admin flag and creative instabuild; an admin outside creative gets the
	 * normal view.
	 */
	private boolean isCreativeAdmin() {
		return ClientMarketCache.isAdmin && entity != null && entity.getAbilities().instabuild;
	}

	/**
	 * A player shop whose icon is the player head shows its owner's head; any other icon is
	 * rendered from its id.
	 */
	private void renderShopIcon(GuiGraphics g, MarketShop shop, int x, int y) {
		if (shop != null && !shop.serverShop && isPlayerHeadIcon(shop.iconItemId)) {
			renderStack(g, playerHeadStack(shop), x, y);
			return;
		}
		renderItemById(g, shop == null ? "" : shop.iconItemId, x, y);
	}

	private boolean isPlayerHeadIcon(String itemId) {
		String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
		return id.equals("player_head") || id.equals("minecraft:player_head");
	}

	/**
	 * Attaches a profile with the shop name, or Player when the name is blank, and the owner UUID;
	 * if that fails the plain head is returned.
	 */
	private ItemStack playerHeadStack(MarketShop shop) {
		ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
		if (shop != null && shop.ownerUuid != null) {
			String name = shop.name == null || shop.name.isBlank() ? "Player" : shop.name;
			try {
				stack.set(DataComponents.PROFILE, new ResolvableProfile(Optional.of(name), Optional.of(shop.ownerUuid), new PropertyMap()));
			} catch (Throwable ignored) {}
			return stack;
		}
		return stack;
	}

	private ItemStack pickerDisplayStack(ResourceLocation id) {
		ItemStack special = specialPickerStackCache.get(id);
		if (special != null && !special.isEmpty()) return special.copy();
		return pickerStack(id);
	}

	/**
	 * Unregistered ids give an empty stack and are not cached.
	 */
	private ItemStack pickerStack(ResourceLocation id) {
		if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
		ItemStack cached = pickerStackCache.get(id);
		if (cached != null) return cached;
		Item item = BuiltInRegistries.ITEM.get(id);
		if (item == null || item == Items.AIR) return ItemStack.EMPTY;
		ItemStack stack = item.getDefaultInstance();
		if (!stack.isEmpty()) stack.setCount(1);
		pickerStackCache.put(id, stack);
		return stack;
	}

	private void renderItemById(GuiGraphics g, String itemId, int x, int y) {
		String resolved = resolveClientItemId(itemId);
		if (resolved == null) return;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(resolved));
		renderStack(g, item.getDefaultInstance(), x, y);
	}

	private void renderStack(GuiGraphics g, ItemStack stack, int x, int y) {
		if (stack == null || stack.isEmpty()) return;
		g.renderItem(stack, x, y);
		g.renderItemDecorations(font, stack, x, y);
	}

	/**
	 * Draws a count-1 copy and its own count text rather than the vanilla decorations, so counts
	 * above a stack's maximum, such as 128, still show and no second count appears.
	 */
	private void renderStackWithCount(GuiGraphics g, ItemStack stack, int x, int y, int count) {
		if (stack == null || stack.isEmpty()) return;
		g.renderItem(oneStack(stack), x, y);
		drawCountText(g, count, x, y, 1.0F);
	}

	/**
	 * The icon is scaled from its top-left corner; at scale 1.9 it covers (int) 30.4 = 30 px, and
	 * the count is right-aligned at x + 29, 21 px down.
	 */
	private void renderLargeStackWithCount(GuiGraphics g, ItemStack stack, int x, int y, float scale, int count) {
		if (stack == null || stack.isEmpty()) return;
		g.pose().pushPose();
		g.pose().translate(x, y, 80.0F);
		g.pose().scale(scale, scale, 1.0F);
		g.renderItem(oneStack(stack), 0, 0);
		g.pose().popPose();
		int size = (int)(16.0F * scale);
		drawCountTextAt(g, count, x + size - 1, y + size - 9);
	}

	/**
	 * Places the count at the bottom right of a 16 px item: right edge x + 17, 9 px down.
	 */
	private void drawCountText(GuiGraphics g, int count, int x, int y, float scale) {
		drawCountTextAt(g, count, x + 17, y + 9);
	}

	/**
	 * Drawn at depth 1100 so it sits above item models; counts of zero or less are not shown.
	 */
	private void drawCountTextAt(GuiGraphics g, int count, int rightX, int y) {
		if (count <= 0) return;
		String text = String.valueOf(count);
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1100.0F);
		g.drawString(font, text, rightX - font.width(text), y, 0xFFFFFF, true);
		g.pose().popPose();
	}

	private ItemStack oneStack(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
		ItemStack copy = stack.copy();
		copy.setCount(1);
		return copy;
	}

	private void renderLargeStack(GuiGraphics g, ItemStack stack, int x, int y) {
		if (stack == null || stack.isEmpty()) return;
		g.pose().pushPose();
		g.pose().translate(x, y, 80.0F);
		g.pose().scale(1.5F, 1.5F, 1.0F);
		g.renderItem(oneStack(stack), 0, 0);
		g.pose().popPose();
	}

	private MarketListing findListing(String listingId) {
		if (listingId == null || listingId.isBlank()) return null;
		for (MarketListing listing : ClientMarketCache.listings) {
			if (listing.id.equals(listingId)) return listing;
		}
		return null;
	}

	/**
	 * Colours are signed ARGB ints: -8947849 is 0xFF777777 for the face and -14671840 is
	 * 0xFF202020 for the arrow, which is four rows each narrowing by one pixel on each side.
	 */
	private void drawArrowDownButton(GuiGraphics g, int x, int y, int w, int h) {
		drawButton(g, x, y, w, h, "", -8947849);
		int cx = x + w / 2;
		int cy = y + h / 2 - 1;
		g.fill(cx - 4, cy, cx + 5, cy + 1, -14671840);
		g.fill(cx - 3, cy + 1, cx + 4, cy + 2, -14671840);
		g.fill(cx - 2, cy + 2, cx + 3, cy + 3, -14671840);
		g.fill(cx - 1, cy + 3, cx + 2, cy + 4, -14671840);
	}

	/**
	 * Raised bevel: black outline, face colour, white top and left edges, 0xFF555555 (-11184811)
	 * bottom and right. The label is clipped to w - 4 and centred, with (h - 8) / 2 vertical
	 * padding for 8 px text.
	 */
	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
		g.fill(x, y, x + w, y + h, -16777216);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
		if (!text.isBlank()) g.drawCenteredString(font, font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 0xFFFFFF);
	}

	/**
	 * Light grey body when selected, darker otherwise, with the tab's icon centred; hovering
	 * queues the tab's name as tooltip.
	 */
	private void drawCreativeTab(GuiGraphics g, int x, int y, int w, int h, PickerTab tab, boolean selected, int mouseX, int mouseY) {
		int body = selected ? -3750202 : -7434610;
		g.fill(x, y, x + w, y + h, -13158601);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, body);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
		ItemStack icon = tab == null ? ItemStack.EMPTY : tab.icon();
		if (icon != null && !icon.isEmpty()) renderStack(g, oneStack(icon), x + (w - 16) / 2, y + (h - 16) / 2);
		if (tab != null && isHover(mouseX, mouseY, x, y, w, h)) {
			queueComponentTooltip(List.of(tab.label()), mouseX, mouseY);
		}
	}

	/**
	 * Four nested fills make the framed panel: black outline, light grey, a 1 px mid-grey line,
	 * then light grey fill.
	 */
	private void drawClassicPanel(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, -16777216);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -3750202);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, -7631989);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, -3750202);
	}

	/**
	 * Dark edges top-left and white edges bottom-right, the reverse of drawButton, so the area
	 * looks sunken.
	 */
	private void drawClassicInset(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.fill(x, y, x + w, y + h, -13158601);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -11184811);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -11184811);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -1);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -1);
	}

	private void drawClassicSlot(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
		// Use Mojang's own slot sprite so every Market slot has the exact same
		// texture/frame as the normal Minecraft container slots.
		try {
			g.blitSprite(ResourceLocation.withDefaultNamespace("container/slot"), x, y, w, h);
		} catch (Throwable ignored) {
			// Fallback still matches MC's 3D slot style if a runtime/version sprite is missing.
			g.fill(x, y, x + w, y + h, 0xFF373737);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
			g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF373737);
			g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFF373737);
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFFFFFFF);
			g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
		}

		// A translucent green tint over the slot interior marks selection.
		if (selected) {
			g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0x66D0E060);
		}
	}

	private void drawContainerSlot(GuiGraphics g, int x, int y, boolean selected) {
		drawClassicSlot(g, x, y, 18, 18, selected);
	}

	private void drawClassicTextBox(GuiGraphics g, int x, int y, int w, int h) {
		// Mojang-style EditBox frame/background.
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF1A1A1A);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF555555);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFF555555);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFBDBDBD);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFFBDBDBD);
	}

	/**
	 * Draws the text at the eight surrounding one-pixel offsets in the outline colour, then once
	 * in the main colour.
	 */
	private void drawCenteredStringOutlinedRaw(GuiGraphics g, String text, int centerX, int y, int color, int outlineColor) {
		String shown = text == null ? "" : text;
		int drawX = centerX - this.font.width(shown) / 2;
		for (int ox = -1; ox <= 1; ox++) {
			for (int oy = -1; oy <= 1; oy++) {
				if (ox != 0 || oy != 0) {
					g.drawString(this.font, shown, drawX + ox, y + oy, outlineColor, false);
				}
			}
		}
		g.drawString(this.font, shown, drawX, y, color, false);
	}

	/**
	 * Depth 1000 lifts text above the item icons drawn on the cards.
	 */
	private void drawStringTop(GuiGraphics g, String text, int x, int y, int color) {
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		g.drawString(this.font, text == null ? "" : text, x, y, color, false);
		g.pose().popPose();
	}

	private void drawStringFront(GuiGraphics g, String text, int x, int y, int color) {
		drawStringTop(g, text, x, y, color);
	}

	private void drawCenteredStringFront(GuiGraphics g, String text, int centerX, int y, int color) {
		String shown = text == null ? "" : text;
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		g.drawString(this.font, shown, centerX - this.font.width(shown) / 2, y, color, false);
		g.pose().popPose();
	}

	/**
	 * Depth 1400 places the outline above counts at 1100 and card text at 1000.
	 */
	private void drawCenteredStringOutlinedFront(GuiGraphics g, String text, int centerX, int y, int color, int outlineColor) {
		String shown = text == null ? "" : text;
		int drawX = centerX - this.font.width(shown) / 2;
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1400.0F);
		for (int ox = -1; ox <= 1; ox++) {
			for (int oy = -1; oy <= 1; oy++) {
				if (ox != 0 || oy != 0) {
					g.drawString(this.font, shown, drawX + ox, y + oy, outlineColor, false);
				}
			}
		}
		g.drawString(this.font, shown, drawX, y, color, false);
		g.pose().popPose();
	}

	/**
	 * Hovered text that is too wide scrolls by pixels; otherwise it is ellipsized and centred
	 * within maxWidth.
	 */
	private void drawCenteredHoverTextFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color, boolean hover) {
		if (text == null) text = "";
		if (hover && this.font.width(text) > maxWidth) {
			drawClippedMarqueeTextFront(g, text, x, y, maxWidth, color);
			return;
		}
		String shown = hoverText(text, maxWidth, hover);
		drawStringFront(g, shown, x + Math.max(0, (maxWidth - this.font.width(shown)) / 2), y, color);
	}

	/**
	 * Shifts the whole string left by the marquee offset and clips it to maxWidth with a scissor,
	 * giving pixel-smooth motion.
	 */
	private void drawClippedMarqueeTextFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		int offset = marqueePixelOffset(text, maxWidth);
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		g.enableScissor(x, y - 1, x + maxWidth, y + 10);
		g.drawString(this.font, text, x - offset, y, color, false);
		g.disableScissor();
		g.pose().popPose();
	}

	/**
	 * Unhovered overflowing text is ellipsized; hovered text becomes a marquee window that steps
	 * by whole characters.
	 */
	private String hoverText(String text, int maxWidth, boolean hover) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;
		return hover ? marqueeText(text, maxWidth) : ellipsisText(text, maxWidth);
	}

	private String ellipsisText(String text, int maxWidth) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;

		String dots = "...";
		int bodyWidth = Math.max(0, maxWidth - this.font.width(dots));
		return this.font.plainSubstrByWidth(text, bodyWidth) + dots;
	}

	private void drawCenteredMarqueeFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		String shown = marqueeText(text, maxWidth);
		drawStringFront(g, shown, x + Math.max(0, (maxWidth - this.font.width(shown)) / 2), y, color);
	}

	/**
	 * Centres icon plus name as one group: 23 px for the icon and gap plus the name width.
	 */
	private void drawStackNameCountCentered(GuiGraphics g, ItemStack stack, int count, int centerX, int y, int maxNameWidth, int color) {
		String name = marqueeText(stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "", maxNameWidth);
		int groupW = 23 + this.font.width(name);
		int startX = centerX - groupW / 2;
		// Icon sits slightly above the text.
		renderStackWithCount(g, stack, startX, y - 1, count);
		drawStringFront(g, name, startX + 23, y + 2, color);
	}

	private void drawCenteredStringNoShadow(GuiGraphics g, String text, int centerX, int y, int color) {
		String shown = text == null ? "" : text;
		g.drawString(this.font, shown, centerX - this.font.width(shown) / 2, y, color, false);
	}

	/**
	 * Shown only when LostSagaPesoCompat supplies a non-empty stack. The bar sits 24 px above the
	 * panel, but never above y 4, and shows the client wallet value at depth 1800.
	 */
	private void renderOptionalPesoWalletBar(GuiGraphics g) {
		net.minecraft.world.item.ItemStack peso = net.mcreator.marketplayer.market.LostSagaPesoCompat.pesoItemStack();
		if (peso.isEmpty()) return;

		int x = this.leftPos;
		int y = Math.max(4, this.topPos - 24);
		int w = 128;
		int h = 20;
		int wallet = net.mcreator.marketplayer.market.LostSagaPesoCompat.clientWalletPeso();

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1800.0F);
		g.fill(x, y, x + w, y + h, 0xCC000000);
		g.fill(x, y, x + w, y + 1, 0xFF555555);
		g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
		g.fill(x, y, x + 1, y + h, 0xFF555555);
		g.fill(x + w - 1, y, x + w, y + h, 0xFF555555);

		renderStack(g, peso, x + 2, y + 2);
		String text = String.valueOf(wallet);
		g.drawString(this.font, this.font.plainSubstrByWidth(text, w - 26), x + 23, y + 6, 0xFFFFD700, true);
		g.pose().popPose();
	}

	/**
	 * Same rectangle that mouseClicked tests first.
	 */
	private void renderCloseButton(GuiGraphics g, int mouseX, int mouseY) {
		boolean hover = isHover(mouseX, mouseY, this.leftPos + this.imageWidth - 22, this.topPos + 7, 14, 14);
		drawButton(g, this.leftPos + this.imageWidth - 22, this.topPos + 7, 14, 14, "X", hover ? 0xFFB07070 : 0xFF8A8A8A);
	}


	private void showFloatingOverlay(String text) {
		this.floatingOverlayText = text;
		this.floatingOverlayTicks = 82;
	}

	/**
	 * A refusal shows both inside the buy dialog and as a full-screen alert.
	 */
	private void showBuyDenyOverlay(String text) {
		String shown = normalizeBuyDenyText(text);
		this.buyDenyText = shown;
		this.buyDenyTicks = 96;
		showGlobalAlertOverlay(shown);
	}

	/**
	 * Age counts frames since the message appeared: for the first 18 it slides up 2 px per frame
	 * from 34 px below its rest line, it then holds until age 72, and for the last 24 frames it
	 * rises 2 px per frame.
	 */
	private void renderBuyDenyOverlay(GuiGraphics g, int ox, int oy, int panelW, int panelH) {
		if (this.buyDenyTicks <= 0 || this.buyDenyText.isBlank()) return;

		int total = 96;
		int age = total - this.buyDenyTicks;
		int centerY = oy + panelH / 2 + 9;
		int y;
		if (age < 18) {
			y = centerY + 34 - age * 2;
		} else if (age < 72) {
			y = centerY;
		} else {
			y = centerY - (age - 72) * 2;
		}

		int cx = ox + panelW / 2;
		int tw = this.font.width(this.buyDenyText);

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, FRONT_ALERT_Z);
		g.fill(cx - tw / 2 - 6, y - 4, cx + tw / 2 + 6, y + 12, 0xCC000000);
		drawCenteredStringOutlinedFront(g, this.buyDenyText, cx, y, 0xFFFF3333, 0xFF000000);
		g.pose().popPose();
		this.buyDenyTicks--;
	}



	private void showGlobalAlertOverlay(String text) {
		this.globalAlertText = normalizeBuyDenyText(text);
		this.globalAlertTicks = 120;
	}

	/**
	 * Blank text becomes the default message and the listed wordings are unified with it; other
	 * text is trimmed and kept.
	 */
	private String normalizeBuyDenyText(String text) {
		if (text == null || text.isBlank()) return NOT_ENOUGH_RESOURCE_TEXT;
		String value = text.trim();
		if (value.equalsIgnoreCase("Not enough resources")
				|| value.equalsIgnoreCase("Not enough resource")
				|| value.equalsIgnoreCase("Not enough items")) {
			return NOT_ENOUGH_RESOURCE_TEXT;
		}
		return value;
	}

	/**
	 * Takes any alert waiting in ClientMarketCache and clears it there, so each one is shown once.
	 * The box is centred on the whole screen, not on the panel.
	 */
	private void renderGlobalAlertOverlay(GuiGraphics g) {
		if (net.mcreator.marketplayer.market.ClientMarketCache.alertTicks > 0 && !net.mcreator.marketplayer.market.ClientMarketCache.alertText.isBlank()) {
			showGlobalAlertOverlay(net.mcreator.marketplayer.market.ClientMarketCache.alertText);
			net.mcreator.marketplayer.market.ClientMarketCache.alertTicks = 0;
			net.mcreator.marketplayer.market.ClientMarketCache.alertText = "";
		}
		if (this.globalAlertTicks <= 0 || this.globalAlertText.isBlank()) return;

		int cx = this.width / 2;
		int y = this.height / 2 - 10;
		int tw = this.font.width(this.globalAlertText);
		int left = cx - tw / 2 - 14;
		int top = y - 8;
		int right = cx + tw / 2 + 14;
		int bottom = y + 18;

		// Fullscreen, high-Z alert so it cannot be hidden under inventory/crafting slots.
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, FRONT_ALERT_Z);
		g.fill(left - 1, top - 1, right + 1, bottom + 1, 0xFFFF3333);
		g.fill(left, top, right, bottom, 0xF0000000);
		drawCenteredStringOutlinedRaw(g, this.globalAlertText, cx, y, 0xFFFF3333, 0xFF000000);
		g.pose().popPose();
		this.globalAlertTicks--;
	}

	private void renderFloatingOverlay(GuiGraphics g) {
		if (this.floatingOverlayTicks <= 0 || this.floatingOverlayText.isBlank()) return;

		int total = 82;
		int age = total - this.floatingOverlayTicks;
		int centerY = this.topPos + this.imageHeight / 2;
		int y;
		if (age < 18) {
			y = centerY + 36 - age * 2;
		} else if (age < 55) {
			y = centerY;
		} else {
			y = centerY - (age - 55) * 2;
		}

		int alpha = age < 55 ? 255 : clamp(this.floatingOverlayTicks * 255 / 27, 32, 255);
		int color = (alpha << 24) | 0x00FF4444;

		// Always render as the absolute top layer: above labels, item icons, slots and container slot widgets.
		g.pose().pushPose();
		// drawCenteredStringOutlinedFront adds 1400, so the text lands at 9900, inside the GUI
		// projection's depth range of 10000.
		g.pose().translate(0.0F, 0.0F, 8500.0F);
		drawCenteredStringOutlinedFront(g, this.floatingOverlayText, this.leftPos + this.imageWidth / 2, y, color, 0xFF000000);
		g.pose().popPose();
		this.floatingOverlayTicks--;
	}

	/**
	 * Three lines: sell count and name, price count and name, and stock.
	 */
	private void queueListingTooltip(net.mcreator.marketplayer.market.MarketListing listing, int mouseX, int mouseY) {
		if (listing == null) return;
		String sellName = listingDisplayName(listing);
		String priceName = listing.priceStack != null && !listing.priceStack.isEmpty() ? listing.priceStack.getHoverName().getString() : "";
		List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
		lines.add(net.minecraft.network.chat.Component.literal("Sell: " + listing.sellStack.getCount() + " " + sellName));
		lines.add(net.minecraft.network.chat.Component.literal("Price: " + listing.priceStack.getCount() + " " + priceName));
		lines.add(net.minecraft.network.chat.Component.literal("Stock: " + listing.stock));
		queueComponentTooltip(lines, mouseX, mouseY);
	}

	/**
	 * Replaces anything queued earlier this frame, so the last hovered element wins.
	 */
	private void queueComponentTooltip(List<net.minecraft.network.chat.Component> lines, int mouseX, int mouseY) {
		if (lines == null || lines.isEmpty()) return;
		this.queuedTooltipLines = lines;
		this.queuedTooltipStack = net.minecraft.world.item.ItemStack.EMPTY;
		this.queuedTooltipMouseX = mouseX;
		this.queuedTooltipMouseY = mouseY;
	}

	/**
	 * Only the hover name is shown, not the full item tooltip.
	 */
	private void queueItemTooltip(net.minecraft.world.item.ItemStack stack, int mouseX, int mouseY) {
		if (stack == null || stack.isEmpty()) return;
		this.queuedTooltipStack = net.minecraft.world.item.ItemStack.EMPTY;
		this.queuedTooltipLines = List.of(stack.getHoverName());
		this.queuedTooltipMouseX = mouseX;
		this.queuedTooltipMouseY = mouseY;
	}

	private void renderQueuedTooltip(GuiGraphics g, int mouseX, int mouseY) {
		if (this.queuedTooltipLines == null || this.queuedTooltipLines.isEmpty()) {
			return;
		}

		// The z order between calls is: reward panel 8950, queued tooltip 9000, alerts 9200,
		// floating overlay 9900. The tooltip must stay above the panel it describes.
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, FRONT_TOOLTIP_Z);
		renderFrontComponentTooltip(g, this.queuedTooltipLines, this.queuedTooltipMouseX, this.queuedTooltipMouseY);
		g.pose().popPose();
	}

	/**
	 * Placed 12 px right of and above the cursor; it flips to the left when it would pass the
	 * right screen edge, is pushed up from the bottom, and is kept at least 4 px from the top.
	 */
	private void renderFrontComponentTooltip(GuiGraphics g, List<net.minecraft.network.chat.Component> lines, int mouseX, int mouseY) {
		if (lines == null || lines.isEmpty()) return;
		int width = 0;
		for (net.minecraft.network.chat.Component line : lines) width = Math.max(width, this.font.width(line));
		int height = lines.size() * 10 + 4;
		int x = mouseX + 12;
		int y = mouseY - 12;
		if (x + width + 8 > this.width) x = mouseX - width - 12;
		if (y + height + 6 > this.height) y = this.height - height - 6;
		if (y < 4) y = 4;

		g.fill(x - 3, y - 4, x + width + 5, y + height, 0xF0100010);
		g.fill(x - 3, y - 4, x + width + 5, y - 3, 0xFF5050A0);
		g.fill(x - 3, y + height - 1, x + width + 5, y + height, 0xFF280050);
		g.fill(x - 3, y - 3, x - 2, y + height - 1, 0xFF5050A0);
		g.fill(x + width + 4, y - 3, x + width + 5, y + height - 1, 0xFF280050);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(this.font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, false);
		}
	}



	/**
	 * Only listings whose sell stack has configured reward data with a known container type get
	 * the ? button.
	 */
	private boolean hasRewardInfo(net.mcreator.marketplayer.market.MarketListing listing) {
		return listing != null
				&& net.mcreator.marketplayer.gift.GiftRewardData.isConfigured(listing.sellStack)
				&& net.mcreator.marketplayer.gift.GiftRewardData.typeOf(listing.sellStack) != null;
	}

	/**
	 * Closes itself when the listing is gone or has no reward data. The panel is centred in the
	 * 334 px right content area, (334 - 238) / 2 = 48 px in, and lines scroll by pixels inside a
	 * scissored view.
	 */
	private void renderRewardInfoPanel(GuiGraphics g, int mouseX, int mouseY) {
		net.mcreator.marketplayer.market.MarketListing listing = findListing(this.rewardInfoListingId);
		if (!hasRewardInfo(listing)) {
			this.rewardInfoListingId = "";
			this.rewardInfoScroll = 0;
			return;
		}

		List<String> lines = rewardInfoLines(listing);
		this.rewardInfoScroll = clamp(this.rewardInfoScroll, 0, rewardInfoMaxScroll(listing));

		// Popup on a high layer so it can cover item slots.
		int contentLeft = RIGHT_PANEL_X;
		int contentRight = 10;
		int areaW = this.imageWidth - contentLeft - contentRight;
		int areaX = this.leftPos + contentLeft;
		int areaY = this.topPos + RIGHT_PANEL_Y;

		int ox = areaX + (areaW - REWARD_INFO_W) / 2;
		int oy = areaY + 31;
		int w = REWARD_INFO_W;
		int h = REWARD_INFO_H;

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 8950.0F);
		g.fill(ox, oy, ox + w, oy + h, 0xF0151515);
		g.fill(ox + 1, oy + 1, ox + w - 1, oy + h - 1, 0xF0222222);
		g.fill(ox, oy, ox + w, oy + 1, 0xFF8A8A8A);
		g.fill(ox, oy + h - 1, ox + w, oy + h, 0xFF050505);
		g.fill(ox, oy, ox + 1, oy + h, 0xFF8A8A8A);
		g.fill(ox + w - 1, oy, ox + w, oy + h, 0xFF050505);

		String title = rewardInfoTitle(listing);
		g.drawCenteredString(this.font, title, ox + w / 2, oy + 10, 0xFFFFDD66);
		g.drawCenteredString(this.font, "Contents", ox + w / 2, oy + 24, 0xFFE0E0E0);

		int closeX = ox + w - 20;
		int closeY = oy + 7;
		drawButton(g, closeX, closeY, 13, 13, "X", isHover(mouseX, mouseY, closeX, closeY, 13, 13) ? 0xFFAA4444 : 0xFF733333);

		int viewX = ox + 12;
		int viewY = oy + 39;
		int viewW = 208;
		// The view height is REWARD_INFO_H - 62 = REWARD_INFO_VIEW_H, the height that
		// rewardInfoMaxScroll subtracts.
		int viewH = h - 50 - 12;
		g.fill(viewX - 2, viewY - 2, viewX + viewW + 2, viewY + viewH + 2, 0xFF050505);
		g.fill(viewX, viewY, viewX + viewW, viewY + viewH, 0xE0101010);
		g.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);
		for (int i = 0; i < lines.size(); i++) {
			int yy = viewY + 4 + i * 10 - this.rewardInfoScroll;
			// Lines wholly outside the view are skipped; partly visible ones are clipped by the
			// scissor.
			if (yy < viewY - 10 || yy > viewY + viewH) continue;
			String line = ellipsize(lines.get(i), viewW - 6);
			int color = i == 0 ? 0xFFFFDD66 : 0xFFEDEDED;
			g.drawString(this.font, line, viewX + 4, yy, color, false);
		}
		g.disableScissor();

		int max = rewardInfoMaxScroll(listing);
		if (max > 0) {
			int sx = viewX + viewW + 5;
			int sy = viewY;
			int sh = viewH;
			g.fill(sx, sy, sx + 5, sy + sh, 0xFF444444);
			// Thumb height is the view's share of the content, at least 18 px.
			int thumbH = Math.max(18, sh * sh / Math.max(sh, lines.size() * 10 + 8));
			int thumbY = sy + (sh - thumbH) * this.rewardInfoScroll / Math.max(1, max);
			g.fill(sx + 1, thumbY, sx + 4, thumbY + thumbH, 0xFFFFD94A);
			g.drawCenteredString(this.font, "Scroll", ox + w / 2, oy + h - 17, 0xFFAFAFAF);
		} else {
			g.drawCenteredString(this.font, "Click outside or X to close", ox + w / 2, oy + h - 17, 0xFFAFAFAF);
		}
		g.pose().popPose();
	}

	/**
	 * The X button or any click outside the panel closes it; clicks inside are consumed.
	 */
	private boolean handleRewardInfoClick(double mouseX, double mouseY) {
		int contentLeft = RIGHT_PANEL_X;
		int contentRight = 10;
		int areaW = this.imageWidth - contentLeft - contentRight;
		int areaX = this.leftPos + contentLeft;
		int areaY = this.topPos + RIGHT_PANEL_Y;
		int ox = areaX + (areaW - REWARD_INFO_W) / 2;
		int oy = areaY + 31;
		int w = REWARD_INFO_W;
		int h = REWARD_INFO_H;
		if (isHover(mouseX, mouseY, ox + w - 20, oy + 7, 13, 13) || !isHover(mouseX, mouseY, ox, oy, w, h)) {
			this.rewardInfoListingId = "";
			this.rewardInfoScroll = 0;
		}
		return true;
	}

	/**
	 * Content height is 10 px per line plus 8; twelve lines give 128 - 104 = 24 px of scroll.
	 */
	private int rewardInfoMaxScroll(net.mcreator.marketplayer.market.MarketListing listing) {
		if (!hasRewardInfo(listing)) return 0;
		int contentH = rewardInfoLines(listing).size() * 10 + 8;
		return Math.max(0, contentH - REWARD_INFO_VIEW_H);
	}

	/**
	 * Any type other than bundle or ticket is titled as a gift.
	 */
	private String rewardInfoTitle(net.mcreator.marketplayer.market.MarketListing listing) {
		net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType type = net.mcreator.marketplayer.gift.GiftRewardData.typeOf(listing == null ? net.minecraft.world.item.ItemStack.EMPTY : listing.sellStack);
		if (type == net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType.BUNDLE) return "Bundle > Get all";
		if (type == net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType.TICKET) return "Ticket > Choose one";
		return "Gift > Randomly get one";
	}
	/**
	 * First line is the listing's name, then one numbered line per reward. Counts and chances
	 * below 1 are treated as 1.
	 */
	private List<String> rewardInfoLines(MarketListing listing) {
		List<String> lines = new ArrayList<>();
		if (!hasRewardInfo(listing))
			return lines;
		GiftRewardData.RewardContainerType type = GiftRewardData.typeOf(listing.sellStack);
		lines.add(listingDisplayName(listing));
		List<GiftRewardData.GiftReward> rewards = GiftRewardData.rewardsFromStack(listing.sellStack, registryAccessForRewardInfo());
		if (rewards.isEmpty()) {
			lines.add("No reward data.");
			return lines;
		}
		int totalChance = 0;
		for (GiftRewardData.GiftReward reward : rewards)
			totalChance += Math.max(1, reward.chance());
		for (int i = 0; i < rewards.size(); i++) {
			GiftRewardData.GiftReward reward = rewards.get(i);
			ItemStack rewardStack = rewardStackForInfo(reward);
			String name = rewardStack.isEmpty() ? GiftRewardData.niceItemName(reward.itemId()) : rewardStack.getHoverName().getString();
			String prefix = (i + 1) + ". " + Math.max(1, reward.count()) + "x " + name;
			// Only gifts show chances, each as its share of the summed chances: chances 1, 1 and 2
			// give 25%, 25% and 50%.
			if (type == GiftRewardData.RewardContainerType.GIFT)
				prefix += " - " + chancePercentText(reward.chance(), totalChance);
			lines.add(prefix);
		}
		return lines;
	}

	/**
	 * Null when no client level exists, in which case reward stacks are built without registries.
	 */
	private HolderLookup.Provider registryAccessForRewardInfo() {
		return minecraft != null && minecraft.level != null ? minecraft.level.registryAccess() : null;
	}

	private ItemStack rewardStackForInfo(GiftRewardData.GiftReward reward) {
		if (reward == null)
			return ItemStack.EMPTY;
		HolderLookup.Provider provider = registryAccessForRewardInfo();
		return provider == null ? reward.stack() : reward.stack(provider);
	}

	/**
	 * Whole percentages drop the decimals, others keep two: 1 of 4 shows 25%, 1 of 3 shows 33.33%.
	 */
	private String chancePercentText(int chance, int totalChance) {
		if (totalChance <= 0)
			return "0%";
		double pct = Math.max(1, chance) * 100.0D / totalChance;
		if (Math.abs(pct - Math.rint(pct)) < 0.005D)
			return String.format(Locale.ROOT, "%.0f%%", pct);
		return String.format(Locale.ROOT, "%.2f%%", pct);
	}

	/**
	 * Listings with stock come first and sold-out ones last, each group in cache order.
	 */
	private List<MarketListing> orderedListingsForShop(String shopId) {
		List<MarketListing> raw = ClientMarketCache.listingsForShop(shopId);
		List<MarketListing> available = new ArrayList<>();
		List<MarketListing> empty = new ArrayList<>();
		for (MarketListing listing : raw) {
			if (listing.stock <= 0)
				empty.add(listing);
			else
				available.add(listing);
		}
		available.addAll(empty);
		return available;
	}

	private void drawCenteredMarquee(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		String shown = marqueeText(text, maxWidth);
		g.drawString(this.font, shown, x + Math.max(0, (maxWidth - this.font.width(shown)) / 2), y, color, false);
	}

	private ItemStack stackFromItemValue(String itemValue) {
		String id = resolveClientItemId(itemValue);
		if (id == null)
			return ItemStack.EMPTY;
		return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)).getDefaultInstance();
	}

	private ItemStack pricePreviewStack() {
		return stackFromItemValue(priceItemBox == null ? "" : priceItemBox.getValue());
	}

	/**
	 * Checks a buy locally before sending and returns blank when it may go ahead. Own listings and
	 * sold-out ones get their own messages; otherwise the price count is compared with what the
	 * player holds, counted as spendable peso for peso prices and as matching stacks for anything
	 * else.
	 */
	private String localBuyDenyReason(MarketListing listing) {
		if (listing == null)
			return NOT_ENOUGH_RESOURCE_TEXT;
		if (isOwnPlayerListing(listing))
			return "Can't buy your own listing";
		if (listing.stock <= 0)
			return "Out of stock";
		Player p = Minecraft.getInstance().player != null ? Minecraft.getInstance().player : this.entity;
		if (p == null)
			return NOT_ENOUGH_RESOURCE_TEXT;
		if (listing.priceStack == null || listing.priceStack.isEmpty())
			return NOT_ENOUGH_RESOURCE_TEXT;
		int need = Math.max(1, listing.priceStack.getCount());
		int have = LostSagaPesoCompat.isPesoStack(listing.priceStack) ? LostSagaPesoCompat.countClientSpendablePeso(p) : MarketInventoryUtil.countMatching(p, listing.priceStack);
		return have < need ? NOT_ENOUGH_RESOURCE_TEXT : "";
	}

	/**
	 * Returns a character window into the text that fits maxWidth and moves with time, or the
	 * whole text when it fits.
	 */
	private String marqueeText(String text, int maxWidth) {
		if (text == null)
			return "";
		if (maxWidth <= 0)
			return "";
		if (this.font.width(text) <= maxWidth)
			return text;
		return clippedTextByPixelOffset(text, maxWidth, marqueePixelOffset(text, maxWidth));
	}

	// Cycle: hold at start, scroll forward, hold at end, scroll back.
	private int marqueePixelOffset(String text, int maxWidth) {
		if (text == null || maxWidth <= 0)
			return 0;
		int overflow = Math.max(0, this.font.width(text) - maxWidth);
		if (overflow <= 0)
			return 0;
		int hold = 18;
		int cycle = overflow * 2 + hold * 2;
		// The step advances every 55 ms through 2 * overflow + 36 steps. With 20 px overflow the
		// cycle is 76: phase 30 gives 12, phases 38 to 55 give 20, and phase 60 gives 20 - (60 -
		// 56) = 16.
		int phase = (int) ((System.currentTimeMillis() / 55L) % cycle);
		if (phase < hold)
			return 0;
		if (phase < hold + overflow)
			return phase - hold;
		if (phase < hold + overflow + hold)
			return overflow;
		return overflow - (phase - hold - overflow - hold);
	}

	/**
	 * Skips whole leading characters while their combined width stays within the offset, always
	 * keeping at least the last character, then cuts the rest to maxWidth. A blank window falls
	 * back to the start of the text.
	 */
	private String clippedTextByPixelOffset(String text, int maxWidth, int pixelOffset) {
		if (text == null || text.isEmpty())
			return "";
		int start = 0;
		while (start < text.length() - 1 && this.font.width(text.substring(0, start + 1)) <= pixelOffset) {
			start++;
		}
		String tail = text.substring(start);
		String clipped = this.font.plainSubstrByWidth(tail, maxWidth);
		if (!clipped.isBlank())
			return clipped;
		return this.font.plainSubstrByWidth(text, maxWidth);
	}

	private List<ItemSuggestion> findItemSuggestions(String text, int limit) {
		List<ItemSuggestion> result = new ArrayList<>();
		String q = text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
		if (q.length() < 2)
			return result;
		for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
			Item item = BuiltInRegistries.ITEM.get(id);
			String itemId = id.toString();
			String path = id.getPath().toLowerCase(Locale.ROOT);
			String label = item.getDefaultInstance().getHoverName().getString();
			String cleanPath = cleanItemPath(id.getPath()).toLowerCase(Locale.ROOT);
			String labelLower = label.toLowerCase(Locale.ROOT);
			String idLower = itemId.toLowerCase(Locale.ROOT);
			if (labelLower.startsWith(q) || cleanPath.startsWith(q) || path.startsWith(q) || idLower.contains(q)) {
				result.add(new ItemSuggestion(itemId, label));
				if (result.size() >= limit)
					break;
			}
		}
		return result;
	}

	private boolean isClientValidItem(String itemText) {
		return resolveClientItemId(itemText) != null;
	}

	/**
	 * Resolves an id or a display name. A value with a colon is parsed as an id; a bare value is
	 * lower-cased with spaces made underscores under minecraft, so Oak Planks becomes
	 * minecraft:oak_planks. Failing that, every item is scanned for a hover name or cleaned path
	 * equal to the text ignoring case, and the first match in registry order wins. Returns null
	 * when nothing matches.
	 */
	private String resolveClientItemId(String itemText) {
		if (itemText == null || itemText.isBlank())
			return null;
		String raw = itemText.trim();
		try {
			ResourceLocation direct = raw.contains(":") ? ResourceLocation.parse(raw) : ResourceLocation.fromNamespaceAndPath("minecraft", raw.toLowerCase(Locale.ROOT).replace(' ', '_'));
			if (BuiltInRegistries.ITEM.containsKey(direct))
				return direct.toString();
		} catch (Exception ignored) {
		}
		String q = raw.toLowerCase(Locale.ROOT).replace('_', ' ').trim();
		for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
			Item item = BuiltInRegistries.ITEM.get(id);
			String label = item.getDefaultInstance().getHoverName().getString().toLowerCase(Locale.ROOT).trim();
			String cleanPath = cleanItemPath(id.getPath()).toLowerCase(Locale.ROOT).trim();
			if (label.equals(q) || cleanPath.equals(q))
				return id.toString();
		}
		return null;
	}

	/**
	 * Turns an id path into title words: diamond_sword becomes Diamond Sword.
	 */
	private String cleanItemPath(String path) {
		if (path == null)
			return "";
		String[] parts = path.replace('_', ' ').split(" ");
		StringBuilder b = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank())
				continue;
			if (!b.isEmpty())
				b.append(' ');
			b.append(Character.toUpperCase(part.charAt(0))).append(part.length() > 1 ? part.substring(1) : "");
		}
		return b.toString();
	}

	private String selectedInventoryDisplayName() {
		ItemStack selected = getSelectedInventoryTemplate();
		return selected.isEmpty() ? "" : selected.getHoverName().getString();
	}

	/**
	 * Reads the selected slot live, so if the player moves items the selection follows the slot,
	 * not the item.
	 */
	private ItemStack getSelectedInventoryTemplate() {
		return selectedInventorySlot >= 0 ? MarketInventoryUtil.getMainInventorySlot(entity, selectedInventorySlot) : ItemStack.EMPTY;
	}

	private String selectedInventoryItemId() {
		ItemStack selected = getSelectedInventoryTemplate();
		if (selected.isEmpty())
			return "";
		ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(selected.getItem());
		return itemId == null ? "" : itemId.toString();
	}

	/**
	 * Counts every main-inventory stack that matches the selected stack.
	 */
	private int countSelectedInventoryTotal() {
		ItemStack selected = getSelectedInventoryTemplate();
		if (selected.isEmpty())
			return 0;
		return MarketInventoryUtil.countMatchingMain(entity, selected);
	}

	private boolean isSelectedInventoryStack(ItemStack stack) {
		ItemStack selected = getSelectedInventoryTemplate();
		return !selected.isEmpty() && !stack.isEmpty() && MarketInventoryUtil.isSame(selected, stack);
	}

	/**
	 * Unfocuses the other listed boxes, focuses the target, and clears a lone 0 in number boxes so
	 * the first digit replaces it.
	 */
	private boolean clickEditBox(EditBox target, double mouseX, double mouseY, int button, EditBox... boxes) {
		if (target == null || !isHover(mouseX, mouseY, target.getX(), target.getY(), target.getWidth(), 18))
			return false;
		for (EditBox box : boxes) {
			if (box != null && box != target)
				box.setFocused(false);
		}
		target.mouseClicked(mouseX, mouseY, button);
		target.setFocused(true);
		if (isNumberBox(target) && "0".equals(target.getValue()))
			target.setValue("");
		return true;
	}

	private boolean isNumberBox(EditBox box) {
		return box == sellAmountBox || box == priceAmountBox || box == stockBox;
	}

	private void clearBoxFocus(EditBox... boxes) {
		for (EditBox box : boxes) {
			if (box != null)
				box.setFocused(false);
		}
	}

	/**
	 * Hint text shows only while the box is unfocused and empty.
	 */
	private void drawPlaceholder(GuiGraphics g, EditBox box, String text) {
		if (box == null || box.isFocused() || !box.getValue().isBlank())
			return;
		g.drawString(this.font, text, box.getX() + 4, box.getY() + 5, 0xFF8A8A8A, false);
	}

	private void drawTextField(GuiGraphics g, int x, int y, int w, int h, String text) {
		drawClassicTextBox(g, x, y, w, h);
		g.drawString(this.font, this.font.plainSubstrByWidth(text == null ? "" : text, w - 8), x + 4, y + 5, 0xFFFFFF, false);
	}

	/**
	 * Only the first focused box is served. Non-digits are swallowed while a number box has focus,
	 * and a lone 0 is cleared before the digit is added.
	 */
	private boolean sendCharToNumberBoxes(char c, int modifiers, EditBox... boxes) {
		for (EditBox box : boxes) {
			if (box == null || !box.isFocused())
				continue;
			if (!Character.isDigit(c))
				return true;
			if ("0".equals(box.getValue()))
				box.setValue("");
			return box.charTyped(c, modifiers);
		}
		return false;
	}

	/**
	 * Packs six fields, price id, command, display name, icon, sell stack and price stack,
	 * separated by the 0x1F unit separator. safeField turns any separator inside a value into a
	 * space and trims, so the field count stays six.
	 */
	private String encodeServerListing(String priceId, String command, String displayName, String iconValue, String sellStackValue, String priceStackValue) {
		return safeField(priceId) + "\u001f" + safeField(command) + "\u001f" + safeField(displayName) + "\u001f" + safeField(iconValue) + "\u001f" + safeField(sellStackValue) + "\u001f" + safeField(priceStackValue);
	}

	private String safeField(String value) {
		return value == null ? "" : value.replace('\u001f', ' ').trim();
	}

	/**
	 * A custom display name wins; otherwise the sell stack's hover name.
	 */
	private String listingDisplayName(MarketListing listing) {
		if (listing != null && listing.displayName != null && !listing.displayName.isBlank())
			return listing.displayName;
		return listing == null || listing.sellStack.isEmpty() ? "" : listing.sellStack.getHoverName().getString();
	}

	/**
	 * Texture icons are drawn separately and give an empty stack here; an item: prefix is accepted
	 * before an id.
	 */
	private ItemStack stackFromIconValue(String iconValue) {
		if (iconValue == null || iconValue.isBlank() || iconValue.startsWith("texture:"))
			return ItemStack.EMPTY;
		String raw = iconValue.startsWith("item:") ? iconValue.substring("item:".length()) : iconValue;
		return stackFromItemValue(raw);
	}

	/**
	 * Texture icons are scaled blits with the sell count drawn where an item's count would sit;
	 * otherwise the icon stack, or the sell stack when there is none, is drawn large with the sell
	 * count.
	 */
	private void renderListingIcon(GuiGraphics g, MarketListing listing, int x, int y, float scale) {
		if (listing != null && listing.iconValue != null && listing.iconValue.startsWith("texture:")) {
			renderLargeTexture(g, listing.iconValue.substring("texture:".length()), x, y, scale);
			drawCountTextAt(g, listing.sellStack.getCount(), x + (int) (16.0F * scale) - 1, y + (int) (16.0F * scale) - 9);
			return;
		}
		ItemStack icon = stackFromIconValue(listing == null ? "" : listing.iconValue);
		if (icon.isEmpty() && listing != null)
			icon = listing.sellStack;
		renderLargeStackWithCount(g, icon, x, y, scale, listing == null ? 0 : listing.sellStack.getCount());
	}

	private boolean isTextureLocation(ResourceLocation id) {
		return id != null && id.getPath().startsWith("textures/") && id.getPath().endsWith(".png");
	}

	/**
	 * Lists every .png under textures in all loaded resources, sorted by namespace then path; on
	 * failure the tab is empty.
	 */
	private List<ResourceLocation> textureResources() {
		List<ResourceLocation> result = new ArrayList<>();
		try {
			Map<ResourceLocation, Resource> resources = Minecraft.getInstance().getResourceManager().listResources("textures", id -> id.getPath().endsWith(".png"));
			result.addAll(resources.keySet());
			result.sort((a, b) -> {
				int ns = a.getNamespace().compareToIgnoreCase(b.getNamespace());
				return ns != 0 ? ns : a.getPath().compareToIgnoreCase(b.getPath());
			});
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * Maps the whole image onto 16 by 16, so larger textures are shrunk to fit the slot.
	 */
	private void renderTextureIcon(GuiGraphics g, ResourceLocation tex, int x, int y) {
		try {
			g.blit(tex, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
		} catch (Exception ignored) {
		}
	}

	private void renderLargeTexture(GuiGraphics g, String resourceId, int x, int y, float scale) {
		try {
			ResourceLocation tex = ResourceLocation.parse(resourceId);
			g.pose().pushPose();
			g.pose().translate(x, y, 80.0F);
			g.pose().scale(scale, scale, 1.0F);
			g.blit(tex, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
			g.pose().popPose();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Unresolvable text is shown as typed.
	 */
	private String displayItemName(String itemValue) {
		String id = resolveClientItemId(itemValue);
		if (id == null)
			return itemValue == null ? "" : itemValue;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
		return item.getDefaultInstance().getHoverName().getString();
	}

	private String shortItemName(ItemStack stack, int maxWidth) {
		return this.font.plainSubstrByWidth(stack.getHoverName().getString(), Math.max(12, maxWidth));
	}

	/**
	 * Divides the usable height evenly among the visible rows: 206 / 8 = 25 px at the default
	 * size.
	 */
	private int shopRowH() {
		int rows = Math.max(1, (this.imageHeight - 24 - 22) / SHOP_ROW_MIN_H);
		int available = Math.max(SHOP_ROW_MIN_H, this.imageHeight - 24 - 22);
		return Math.max(SHOP_ROW_MIN_H, available / rows);
	}

	private int getVisibleShopRows() {
		return Math.max(1, (this.imageHeight - 24 - 22) / SHOP_ROW_MIN_H);
	}

	/**
	 * Non-numbers and null give the fallback, -5 stays -5, and positive values above the int range
	 * are capped: 99999999999 becomes 2147483647.
	 */
	private int parseInt(String value, int fallback) {
		try {
			long parsed = Long.parseLong(value.trim());
			if (parsed <= 0L)
				return (int) parsed;
			return parsed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) parsed;
		} catch (Exception ignored) {
			return fallback;
		}
	}

	/**
	 * Half-open: the left and top edges are inside, the right and bottom edges are not.
	 */
	private boolean isHover(double mouseX, double mouseY, int x, int y, int w, int h) {
		return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
	}

	/**
	 * If min exceeds max the result is min.
	 */
	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
