/*
 * Client-side editor for a reward container item held by the player. It reads the held stack's
 * type, name, skin and rewards, lets the user edit them, and sends the result to the server as a
 * GiftConfigMessage. Rewards are kept as immutable RewardRow records that the render, click and
 * key handlers read, replace or remove by index, while activeRow and activeField mark which number
 * is being typed. The Add Item button opens an overlay picker that lists items from creative tabs
 * or the player's inventory, filtered by a search box, and clicking a cell appends a row. While
 * the picker is open it takes every left click, scroll and typed key, and render and click code
 * repeat the same pixel offsets.
 */
package net.mcreator.marketplayer.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.MarketNbtUtil;
import net.mcreator.marketplayer.network.GiftConfigMessage;
import net.mcreator.marketplayer.world.inventory.GiftGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Keeps all editor and picker state in the screen itself; the menu only supplies world, position
 * and player. Tab lists and filter results are cached in fields and rebuilt when their string keys
 * change.
 */
public class GiftGuiScreen extends AbstractContainerScreen<GiftGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private static final int PANEL_W = 356;
	private static final int PANEL_H = 230;
	private static final int SKIN_SIZE = 18;
	private static final int ROW_H = 22;
	private static final int VISIBLE_ROWS = 5;
	private static final int PICKER_SLOT = 18;
	private static final int PICKER_ROWS = 7;
	private static final int PICKER_TAB_PAGE_SIZE = 10;
	/**
	 * Items placed at the front of the All tab in this order, ahead of every other item. Entries
	 * without a colon get the minecraft namespace in tradePriorityId, and entries that are not
	 * registered items are skipped, so naming absent items here is harmless.
	 */
	private static final String[] ALL_TAB_TRADE_PRIORITY = new String[]{"lost_saga_item:peso", "emerald", "diamond", "gold_ingot", "iron_ingot", "copper_ingot", "lapis_lazuli", "amethyst_shard",
			"quartz", "nether_quartz_ore", "netherite_ingot", "blaze_powder", "blaze_rod", "stick", "emerald_block", "diamond_block", "gold_block", "iron_block", "copper_block", "netherite_block", "coal",
			"coal_block", "charcoal", "redstone", "redstone_block", "raw_iron", "raw_gold", "raw_copper", "raw_iron_block", "raw_gold_block", "raw_copper_block", "obsidian", "crying_obsidian", "ender_pearl",
			"ender_eye", "ghast_tear", "magma_cream", "slime_ball", "bone", "bone_meal", "string", "spider_eye", "gunpowder", "rotten_flesh", "leather", "rabbit_hide", "feather", "phantom_membrane",
			"prismarine_shard", "prismarine_crystals", "heart_of_the_sea", "nautilus_shell", "nether_star", "echo_shard", "disc_fragment_5", "experience_bottle", "enchanted_book", "name_tag", "saddle",
			"apple", "golden_apple", "enchanted_golden_apple", "bread", "cooked_beef", "cooked_porkchop", "cooked_chicken", "carrot", "golden_carrot", "potato", "baked_potato", "beetroot", "wheat",
			"wheat_seeds", "pumpkin_seeds", "melon_seeds", "sugar_cane", "bamboo", "cactus", "kelp", "dried_kelp", "honey_bottle", "honeycomb", "oak_log", "spruce_log", "birch_log", "jungle_log",
			"acacia_log", "dark_oak_log", "mangrove_log", "cherry_log", "oak_planks", "spruce_planks", "birch_planks", "stone", "cobblestone", "deepslate", "blackstone", "granite", "diorite", "andesite",
			"sand", "red_sand", "gravel", "clay_ball", "brick", "glass", "paper", "book", "compass", "clock", "map", "iron_sword", "diamond_sword", "netherite_sword", "iron_pickaxe", "diamond_pickaxe",
			"netherite_pickaxe", "iron_axe", "diamond_axe", "netherite_axe", "bow", "crossbow", "arrow", "shield", "elytra", "totem_of_undying"};
	/**
	 * The world supplies the registry access used to save and load row stacks; the player's hands
	 * and inventory feed the editor and the inventory mode of the picker.
	 */
	private final Level world;
	private final int x;
	private final int y;
	private final int z;
	private final Player entity;
	private boolean menuStateUpdateActive = false;
	private EditBox nameBox;
	private EditBox itemPickerSearchBox;
	/**
	 * Rows in display order; activeRow, rewardScroll and the row hit tests are all indexes into
	 * this list.
	 */
	private final List<GiftGuiScreen.RewardRow> rewards = new ArrayList();
	/**
	 * Decides whether the Chance column exists, how many skins are offered and the default name;
	 * it starts as GIFT and changes only when the held stack has a container type.
	 */
	private GiftRewardData.RewardContainerType editorType;
	private int selectedSkin;
	private int rewardScroll;
	private boolean pickerOpen;
	/**
	 * Index into the list from pickerTabs, where 0 is always the All tab and the Special tab
	 * follows it when present.
	 */
	private int itemPickTab;
	/**
	 * Counts grid rows, not items: cell i shows item i plus this value times the column count.
	 */
	private int itemPickScroll;
	/**
	 * Page of PICKER_TAB_PAGE_SIZE tabs shown between the two arrow buttons.
	 */
	private int itemPickTabPage;
	private boolean draggingPickerScroll;
	private boolean pickerInventoryMode;
	/**
	 * Null until the first pickerTabs call, then reused for the life of the screen.
	 */
	private List<GiftGuiScreen.PickerTab> cachedPickerTabs;
	/**
	 * Filter caches are keyed by tab index and lowercased query joined with a bar; openItemPicker
	 * resets the keys to empty so the next lookup rebuilds its list.
	 */
	private String cachedFilteredItemsKey;
	private List<ResourceLocation> cachedFilteredItems;
	private String cachedFilteredStacksKey;
	private List<ItemStack> cachedFilteredStacks;
	/**
	 * Its key adds the inventory signature to the query, so any change in slot contents forces a
	 * rebuild.
	 */
	private String cachedFilteredInventoryKey;
	private List<ItemStack> cachedFilteredInventoryItems;
	/**
	 * Default one-item stacks per registered id, built lazily by pickerStack.
	 */
	private final Map<ResourceLocation, ItemStack> pickerStackCache;
	/**
	 * Maps the synthetic ids of the Special tab to the real stacks, components included, that they
	 * stand for in the grid.
	 */
	private final Map<ResourceLocation, ItemStack> specialPickerStackCache;
	/**
	 * -1 means no reward field is being edited; charTyped and keyPressed also check it against the
	 * list size.
	 */
	private int activeRow;
	private GiftGuiScreen.Field activeField;
	private String errorText;
	/**
	 * Countdown set by showError and lowered by renderErrorOverlay.
	 */
	private int errorTicks;

	/**
	 * Copies world, position and player from the menu and fixes the panel at PANEL_W by PANEL_H,
	 * the size every offset below assumes.
	 */
	public GiftGuiScreen(GiftGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.editorType = GiftRewardData.RewardContainerType.GIFT;
		this.selectedSkin = 1;
		this.rewardScroll = 0;
		this.pickerOpen = false;
		this.itemPickTab = 0;
		this.itemPickScroll = 0;
		this.itemPickTabPage = 0;
		this.draggingPickerScroll = false;
		this.pickerInventoryMode = false;
		this.cachedPickerTabs = null;
		this.cachedFilteredItemsKey = "";
		this.cachedFilteredItems = new ArrayList();
		this.cachedFilteredStacksKey = "";
		this.cachedFilteredStacks = new ArrayList();
		this.cachedFilteredInventoryKey = "";
		this.cachedFilteredInventoryItems = new ArrayList();
		this.pickerStackCache = new HashMap();
		this.specialPickerStackCache = new HashMap();
		this.activeRow = -1;
		this.activeField = GiftGuiScreen.Field.NONE;
		this.errorText = "";
		this.errorTicks = 0;
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		this.imageWidth = PANEL_W;
		this.imageHeight = PANEL_H;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		this.menuStateUpdateActive = true;
		this.menuStateUpdateActive = false;
	}

	@Override
	public void init() {
		super.init();
		// Centres the panel; every widget and hit-test position below is an offset from leftPos
		// and topPos.
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2;
		this.nameBox = new EditBox(this.font, this.leftPos + 52, this.topPos + 21, 226, 18, Component.literal("Container name"));
		this.nameBox.setMaxLength(48);
		// The default name goes in first; loadFromHeldGift replaces it when the held stack is a
		// reward container.
		this.nameBox.setValue(this.defaultEditorName());
		// Created at 0,0; renderItemPicker moves it into the picker header on every frame, and
		// handlePickerClick tests clicks against that latest position.
		this.itemPickerSearchBox = new EditBox(this.font, 0, 0, 100, 18, Component.literal("Search item"));
		this.itemPickerSearchBox.setMaxLength(64);
		this.loadFromHeldGift();
	}

	/**
	 * Copies the held container's type, skin and name into the editor, and its rewards only when
	 * the stack is already configured; an unconfigured container leaves the current row list as it
	 * is. Each reward becomes a row with count and chance as text and its stack tag copied, a
	 * missing tag becoming an empty compound.
	 */
	private void loadFromHeldGift() {
		ItemStack stack = this.editorStack();
		GiftRewardData.RewardContainerType type = GiftRewardData.typeOf(stack);
		if (type != null) {
			this.editorType = type;
			this.selectedSkin = GiftRewardData.skin(stack);
			this.nameBox.setValue(GiftRewardData.configuredName(stack));
			if (GiftRewardData.isConfigured(stack)) {
				this.rewards.clear();
				Iterator rewardIterator = GiftRewardData.rewardsFromStack(stack).iterator();

				while (rewardIterator.hasNext()) {
					GiftRewardData.GiftReward reward = (GiftRewardData.GiftReward) rewardIterator.next();
					RewardRow row = new RewardRow(reward.itemId(), String.valueOf(reward.count()), String.valueOf(reward.chance()),
							reward.stackTag() == null ? new CompoundTag() : reward.stackTag().copy());
					this.rewards.add(row);
				}
			}
		}

	}

	// Prefers a reward container in the main hand, then the offhand.
	private ItemStack editorStack() {
		if (this.entity == null) {
			return ItemStack.EMPTY;
		} else {
			ItemStack main = this.entity.getMainHandItem();
			if (GiftRewardData.isRewardContainerItem(main)) {
				return main;
			} else {
				ItemStack off = this.entity.getOffhandItem();
				return GiftRewardData.isRewardContainerItem(off) ? off : main;
			}
		}
	}

	/**
	 * Only the GIFT type shows and saves a chance; other types write a Chance of 1 in
	 * validRewardsTag.
	 */
	private boolean usesChance() {
		return this.editorType == GiftRewardData.RewardContainerType.GIFT;
	}

	private String defaultEditorName() {
		return this.editorType == null ? GiftRewardData.DEFAULT_NAME : this.editorType.defaultName();
	}

	private int maxEditorSkin() {
		return this.editorType == null ? GiftRewardData.MAX_SKIN : this.editorType.maxSkin();
	}

	/**
	 * Order sets what lies on top: panel and widgets first, then the picker overlay, then the
	 * error box, then the container tooltip.
	 */
	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(g, mouseX, mouseY, partialTicks);
		super.render(g, mouseX, mouseY, partialTicks);
		if (this.pickerOpen) {
			this.renderItemPicker(g, mouseX, mouseY, partialTicks);
		}

		this.renderErrorOverlay(g);
		this.renderTooltip(g, mouseX, mouseY);
	}

	/**
	 * Draws the whole editor body. The OK button colour depends on canSave, which rebuilds the
	 * rewards tag on every frame.
	 */
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		this.drawClassicPanel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
		String editorTitle = (this.editorType == null ? "Gift" : this.editorType.label()) + " Editor";
		g.drawString(this.font, editorTitle, this.leftPos + 8, this.topPos + 8, 3158064, false);
		this.drawClassicSlot(g, this.leftPos + 22, this.topPos + 21, SKIN_SIZE, SKIN_SIZE, true);
		this.renderGiftSkin(g, this.selectedSkin, this.leftPos + 23, this.topPos + 22);
		this.drawClassicTextBox(g, this.nameBox.getX(), this.nameBox.getY(), this.nameBox.getWidth(), 18);
		this.nameBox.render(g, mouseX, mouseY, partialTicks);
		this.drawPlaceholder(g, this.nameBox, this.defaultEditorName());
		g.drawString(this.font, "Skin", this.leftPos + 22, this.topPos + 51, 3158064, false);
		this.renderSkinChoices(g, mouseX, mouseY);
		int rewardLabelY = this.topPos + 82;
		g.drawString(this.font, "Reward List", this.leftPos + 22, rewardLabelY + 5, 3158064, false);
		this.drawButton(g, this.leftPos + 100, rewardLabelY, 64, 18, "Add Item", -8487298);
		// Without a chance column the Amount header moves right to sit over the amount fields,
		// which renderRewardRows places at offset 240 instead of 196.
		g.drawString(this.font, "Amount", this.leftPos + (this.usesChance() ? 220 : 258), rewardLabelY + 5, 3158064, false);
		if (this.usesChance()) {
			g.drawString(this.font, "Chance", this.leftPos + 269, rewardLabelY + 5, 3158064, false);
		}

		this.renderRewardRows(g, mouseX, mouseY);
		this.drawRewardScrollBar(g);
		// Bottom button row, 27 px above the panel's lower edge; mouseClicked tests the same OK
		// and Cancel rectangles.
		int buttonY = this.topPos + this.imageHeight - 27;
		this.drawButton(g, this.leftPos + this.imageWidth - 119, buttonY, 50, 20, "OK", this.canSave() ? -9467297 : -11184811);
		this.drawButton(g, this.leftPos + this.imageWidth - 63, buttonY, 55, 20, "Cancel", -8495008);
		RenderSystem.disableBlend();
	}

	/**
	 * Skins are numbered from 1 up to the type's maximum and laid out 20 px apart; mouseClicked
	 * repeats sx, sy and the spacing. Example: skin 3 sits at leftPos + 51 + 40.
	 */
	private void renderSkinChoices(GuiGraphics g, int mouseX, int mouseY) {
		int sx = this.leftPos + 51;
		int sy = this.topPos + 47;

		for (int i = 1; i <= this.maxEditorSkin(); ++i) {
			int x = sx + (i - 1) * 20;
			int y = sy;
			this.drawClassicSlot(g, x, y, SKIN_SIZE, SKIN_SIZE, i == this.selectedSkin);
			this.renderGiftSkin(g, i, x + 1, y + 1);
			if (this.isHover(mouseX, mouseY, x, y, SKIN_SIZE, SKIN_SIZE)) {
				g.renderTooltip(this.font, Component.literal((this.editorType == null ? "Skin" : this.editorType.label()) + i), mouseX, mouseY);
			}
		}

	}

	/**
	 * For each visible row the item slot, name, amount field, optional chance field and the X
	 * button sit at fixed x offsets that handleRowClick repeats exactly.
	 */
	private void renderRewardRows(GuiGraphics g, int mouseX, int mouseY) {
		int startX = this.leftPos + 22;
		int startY = this.topPos + 104;
		int rowW = 314;
		// VISIBLE_ROWS rows show at a time, ROW_H px apart; handleRowClick, the scroll handlers and
		// drawRewardScrollBar use the same constants.
		int end = Math.min(this.rewards.size(), this.rewardScroll + VISIBLE_ROWS);
		this.drawClassicInset(g, startX - 2, startY - 2, rowW + 6, 115, -1842205);
		int visible = 0;

		for (int idx = this.rewardScroll; idx < end; ++idx) {
			RewardRow row = this.rewards.get(idx);
			int y = startY + visible * ROW_H;
			boolean selected = idx == this.activeRow;
			g.fill(startX, y, startX + rowW, y + 20, selected ? -2561793 : -921103);
			g.fill(startX, y, startX + rowW, y + 1, -8947849);
			g.fill(startX, y + 19, startX + rowW, y + 20, -1);
			this.drawClassicSlot(g, startX + 2, y + 1, 18, 18, false);
			// The stack is rebuilt from the row on every frame, with its count taken from the
			// amount text so the slot shows the amount being typed.
			ItemStack stack = this.rewardRowStack(row);
			this.renderStack(g, stack, startX + 3, y + 2);
			String label = stack.getHoverName().getString();
			// The name gets 210 px, or 172 px when the chance column takes space.
			int labelW = this.usesChance() ? 172 : 210;
			int amountX = this.usesChance() ? startX + 196 : startX + 240;
			g.drawString(this.font, this.font.plainSubstrByWidth(label, labelW), startX + 24, y + 6, 3158064, false);
			this.drawTextField(g, amountX, y + 2, 34, 16, row.amount(), this.activeRow == idx && this.activeField == GiftGuiScreen.Field.AMOUNT);
			if (this.usesChance()) {
				this.drawTextField(g, startX + 240, y + 2, 34, 16, row.chance(), this.activeRow == idx && this.activeField == GiftGuiScreen.Field.CHANCE);
				g.drawString(this.font, "%", startX + 279, y + 6, 3158064, false);
			}

			this.drawButton(g, startX + 292, y + 2, 18, 16, "X", -6593179);
			if (this.isHover(mouseX, mouseY, startX + 2, y + 1, 18, 18)) {
				g.renderTooltip(this.font, stack, mouseX, mouseY);
			}

			++visible;
		}

		if (this.rewards.isEmpty()) {
			g.drawString(this.font, "No reward yet. Click Add Item.", startX + 22, startY + 28, -9408400, false);
		}

	}

	/**
	 * Draws the picker at z 2500 so it covers the editor's items, after dimming the editor area
	 * behind it.
	 */
	private void renderItemPicker(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		int ox = this.pickerX();
		int oy = this.pickerY();
		int ow = this.pickerW();
		int oh = this.pickerH();
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 2500.0F);
		g.fill(this.leftPos + 4, this.topPos + 18, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, -587202560);
		this.drawClassicPanel(g, ox, oy, ow, oh);
		g.drawString(this.font, "Choose item", ox + 10, oy + 9, 3158064, false);
		// Repositioned every frame; the inventory toggle button and its click test are placed 22
		// px to the left of this box.
		this.itemPickerSearchBox.setX(ox + ow - 150);
		this.itemPickerSearchBox.setY(oy + 5);
		this.itemPickerSearchBox.setWidth(100);
		this.drawClassicTextBox(g, this.itemPickerSearchBox.getX(), this.itemPickerSearchBox.getY(), this.itemPickerSearchBox.getWidth(), 18);
		this.itemPickerSearchBox.render(g, mouseX, mouseY, partialTicks);
		this.drawPlaceholder(g, this.itemPickerSearchBox, "Search...");
		this.drawButton(g, ox + ow - 44, oy + 5, 36, 18, "Back", -6593179);
		List<GiftGuiScreen.PickerTab> tabs = this.pickerTabs();
		this.renderPickerTabs(g, tabs, mouseX, mouseY);
		this.drawInventoryModeButton(g, this.itemPickerSearchBox.getX() - 22, oy + 5, 18, 18, mouseX, mouseY);
		// Both lists are requested on each frame and come from their caches while tab, query and
		// inventory stay unchanged.
		List<ItemStack> creativeStacks = this.filteredPickerStacks();
		List<ItemStack> invItems = this.filteredInventoryPickerItems();
		int gridX = ox + 8;
		int gridY = this.pickerGridY();
		int rows = this.pickerGridRows();
		int cols = this.pickerGridCols();
		// Re-clamped each frame because a new query, tab or mode can shorten the list below the
		// current scroll.
		this.itemPickScroll = this.clamp(this.itemPickScroll, 0, this.maxPickerScroll(this.pickerInventoryMode ? invItems.size() : creativeStacks.size(), rows));

		// Example: with 17 columns and scroll 2, the top-left cell shows item 34 and the cell at
		// column 3 of the next row shows item 54.
		for (int i = 0; i < cols * rows; ++i) {
			int idx = i + this.itemPickScroll * cols;
			int sx = gridX + i % cols * PICKER_SLOT;
			int sy = gridY + i / cols * PICKER_SLOT;
			this.drawClassicSlot(g, sx, sy, PICKER_SLOT, PICKER_SLOT, false);
			ItemStack stack;
			if (!this.pickerInventoryMode && idx < creativeStacks.size()) {
				stack = creativeStacks.get(idx);
				// Drawn with count 1 so inventory stacks show no count in the grid, while the
				// tooltip uses the full stack.
				this.renderStack(g, this.oneStack(stack), sx + 1, sy + 1);
				if (this.isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT)) {
					g.renderTooltip(this.font, stack, mouseX, mouseY);
				}
			} else if (this.pickerInventoryMode && idx < invItems.size()) {
				stack = invItems.get(idx);
				this.renderStack(g, this.oneStack(stack), sx + 1, sy + 1);
				if (this.isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT)) {
					g.renderTooltip(this.font, stack, mouseX, mouseY);
				}
			}
		}

		this.drawPickerScrollBar(g, this.pickerScrollX(), gridY, rows * PICKER_SLOT, this.maxPickerScroll(this.pickerInventoryMode ? invItems.size() : creativeStacks.size(), rows));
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
		return this.imageHeight - 56;
	}

	/**
	 * With the picker's 336 px width this gives (336 - 25) / 18 = 17 columns, with 25 px kept for
	 * margins and the scroll bar.
	 */
	private int pickerGridCols() {
		return Math.max(1, (this.pickerW() - 25) / PICKER_SLOT);
	}

	private int pickerGridY() {
		return this.pickerY() + 50;
	}

	/**
	 * Rows fit between the grid top and 10 px above the picker bottom, capped at PICKER_ROWS; with
	 * the fixed panel height that is (188 - 74) / 18 = 6.
	 */
	private int pickerGridRows() {
		int bottom = this.pickerY() + this.pickerH() - 10;
		return this.clamp((bottom - this.pickerGridY()) / PICKER_SLOT, 1, PICKER_ROWS);
	}

	// Clamps the tab page and selected tab, then returns the first tab index of the current page.
	private int visibleTabStart(List<GiftGuiScreen.PickerTab> tabs) {
		// Because it also corrects the selected tab, both drawing and click handling call this
		// first. Example: 23 tabs give ceil(2.3) - 1 = 2 as the last page, whose first tab index
		// is 20.
		int maxPage = Math.max(0, (int) Math.ceil((double) tabs.size() / PICKER_TAB_PAGE_SIZE) - 1);
		this.itemPickTabPage = this.clamp(this.itemPickTabPage, 0, maxPage);
		// A selection before the current page is pulled onto the page's first tab; a selection
		// past the end falls back to the last tab.
		if (this.itemPickTab < this.itemPickTabPage * PICKER_TAB_PAGE_SIZE) {
			this.itemPickTab = this.itemPickTabPage * PICKER_TAB_PAGE_SIZE;
		}

		if (this.itemPickTab >= tabs.size()) {
			this.itemPickTab = Math.max(0, tabs.size() - 1);
		}

		return this.itemPickTabPage * PICKER_TAB_PAGE_SIZE;
	}

	/**
	 * Arrows are drawn dimmer when no page lies in that direction; each tab sits 27 px right of
	 * the one before, the spacing pickerTabAt uses.
	 */
	private void renderPickerTabs(GuiGraphics g, List<GiftGuiScreen.PickerTab> tabs, int mouseX, int mouseY) {
		int ox = this.pickerX();
		int oy = this.pickerY();
		int ow = this.pickerW();
		int start = this.visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
		int ty = oy + 31;
		boolean canLeft = start > 0;
		boolean canRight = end < tabs.size();
		this.drawButton(g, ox + 10, ty, 18, 16, "<", canLeft ? -7697782 : -10855846);
		this.drawButton(g, ox + ow - 28, ty, 18, 16, ">", canRight ? -7697782 : -10855846);
		int tabX = ox + 32;
		int tabW = 24;

		for (int i = start; i < end; ++i) {
			boolean selected = i == this.itemPickTab;
			this.drawCreativeTab(g, tabX, ty, tabW, 20, tabs.get(i), selected, mouseX, mouseY);
			tabX += tabW + 3;
		}

	}

	/**
	 * Returns the absolute tab index under the pointer, or -1, by walking the same tab positions
	 * that renderPickerTabs draws.
	 */
	private int pickerTabAt(double mouseX, double mouseY, List<GiftGuiScreen.PickerTab> tabs) {
		int ox = this.pickerX();
		int oy = this.pickerY();
		int start = this.visibleTabStart(tabs);
		int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
		int ty = oy + 31;
		int tabX = ox + 32;
		int tabW = 24;

		for (int i = start; i < end; ++i) {
			if (this.isHover(mouseX, mouseY, tabX, ty, tabW, 20)) {
				return i;
			}

			tabX += tabW + 3;
		}

		return -1;
	}

	/**
	 * Puts the bar 4 px right of the last grid column; the click test in handlePickerClick uses
	 * this x.
	 */
	private int pickerScrollX() {
		return this.pickerX() + 8 + this.pickerGridCols() * PICKER_SLOT + 4;
	}

	private void updatePickerScrollFromMouse(double mouseY) {
		int rows = this.pickerGridRows();
		int max = this.maxPickerScroll(this.pickerInventoryMode ? this.filteredInventoryPickerItems().size() : this.filteredPickerStacks().size(), rows);
		// Nothing to scroll, so the grid stays pinned to the top.
		if (max <= 0) {
			this.itemPickScroll = 0;
		} else {
			int gridY = this.pickerGridY();
			int h = rows * PICKER_SLOT;
			// Must match the thumb height formula in drawScrollBar, or dragging and the
			// drawn thumb drift apart.
			int thumbH = Math.max(16, h / (max + 1));
			// Inverse of the thumb placement in drawScrollBar: the pointer is taken as the
			// thumb's centre and mapped over the h minus thumbH track. Example: 6 rows give h 108;
			// 250 items give max 9 and thumbH 16; a pointer 54 px below gridY gives (54 - 8) / 92
			// = 0.5, which rounds to row 5.
			double ratio = (mouseY - gridY - thumbH / 2.0F) / Math.max(1, h - thumbH);
			this.itemPickScroll = this.clamp((int) Math.round(ratio * max), 0, max);
		}
	}

	/**
	 * Counts rows of items beyond the visible ones. Example: 35 items over 17 columns need 3 rows,
	 * fewer than 6 visible, so the result is 0.
	 */
	private int maxPickerScroll(int itemCount, int rows) {
		return Math.max(0, (int) Math.ceil((double) itemCount / this.pickerGridCols()) - rows);
	}

	/**
	 * Example: 8 rows give a max of 3 over the 113 px track, one position per hidden row.
	 */
	private void drawRewardScrollBar(GuiGraphics g) {
		int x = this.leftPos + 340;
		int y = this.topPos + 103;
		int h = 113;
		int max = Math.max(0, this.rewards.size() - VISIBLE_ROWS);
		this.drawScrollBar(g, x, y, h, max, this.rewardScroll);
	}

	private void drawPickerScrollBar(GuiGraphics g, int x, int y, int h, int maxScroll) {
		this.drawScrollBar(g, x, y, h, maxScroll, this.itemPickScroll);
	}

	/**
	 * The maxScroll check keeps the division below from dividing by zero. Thumb height shrinks
	 * with more positions but never below 16 px, and its top moves linearly from y to y + h -
	 * thumbH. Example: h 113 and max 3 give thumbH 28, and value 3 puts the top at y + 85.
	 */
	private void drawScrollBar(GuiGraphics g, int x, int y, int h, int maxScroll, int value) {
		g.fill(x, y, x + 6, y + h, -9803158);
		g.fill(x + 1, y + 1, x + 5, y + h - 1, -3750202);
		if (maxScroll <= 0) {
			g.fill(x + 1, y + 1, x + 5, y + h - 1, -6645094);
		} else {
			int thumbH = Math.max(16, h / (maxScroll + 1));
			int thumbY = y + (h - thumbH) * value / maxScroll;
			g.fill(x + 1, thumbY, x + 5, thumbY + thumbH, -10526881);
		}

	}

	/**
	 * Builds the tab list once and caches it. Registry tabs are sorted by compareCreativeTabs and
	 * hidden ones skipped; each keeps only registered, non-admin items in tab-specific order, and
	 * tabs left empty are dropped. If nothing survives, one Items tab holds every eligible
	 * registry item. Special and then All are inserted at index 0, so All ends up first.
	 */
	private List<GiftGuiScreen.PickerTab> pickerTabs() {
		if (this.cachedPickerTabs != null) {
			return this.cachedPickerTabs;
		} else {
			List<GiftGuiScreen.PickerTab> tabs = new ArrayList();
			List<ResourceLocation> tabIds = new ArrayList(BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
			tabIds.sort((a, b) -> {
				return this.compareCreativeTabs(a, b);
			});
			Iterator tabIterator = tabIds.iterator();

			while (tabIterator.hasNext()) {
				ResourceLocation tabId = (ResourceLocation) tabIterator.next();
				Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
				Component label = this.creativeTabLabel(tabObj, tabId);
				if (!this.isHiddenCreativeTab(tabId, label)) {
					List<ResourceLocation> tabItems = this.uniqueResourceLocations(this.creativeTabItems(tabObj));
					// A tab that lists no display items gets its contents guessed from item paths
					// instead.
					if (tabItems.isEmpty()) {
						tabItems = this.uniqueResourceLocations(this.fallbackCreativeTabItems(tabId));
					}

					if (!tabItems.isEmpty()) {
						List<ResourceLocation> cleanItems = new ArrayList();
						Iterator itemIterator = tabItems.iterator();

						while (itemIterator.hasNext()) {
							ResourceLocation itemId = (ResourceLocation) itemIterator.next();
							Item item = BuiltInRegistries.ITEM.get(itemId);
							ItemStack stack = item.getDefaultInstance();
							// Air, items whose default stack is empty and admin utility items
							// never reach a tab.
							if (!stack.isEmpty() && item != Items.AIR && !this.isAdminUtilityItem(itemId)) {
								cleanItems.add(itemId);
							}
						}

						cleanItems = this.sortCreativeItemsForTab(tabId, cleanItems);
						if (!cleanItems.isEmpty()) {
							tabs.add(new PickerTab(tabId.toString(), label, this.creativeTabIcon(tabObj), cleanItems, false));
						}
					}
				}
			}

			if (tabs.isEmpty()) {
				List<ResourceLocation> emergencyItems = new ArrayList();
				Iterator idIterator = BuiltInRegistries.ITEM.keySet().iterator();

				while (idIterator.hasNext()) {
					ResourceLocation id = (ResourceLocation) idIterator.next();
					Item item = BuiltInRegistries.ITEM.get(id);
					ItemStack stack = item.getDefaultInstance();
					if (!stack.isEmpty() && item != Items.AIR && !this.isAdminUtilityItem(id)) {
						emergencyItems.add(id);
					}
				}

				tabs.add(new PickerTab("marketplayer:fallback", Component.literal("Items"), Items.CHEST.getDefaultInstance(), emergencyItems, false));
			}

			this.specialPickerStackCache.clear();
			List<ResourceLocation> specialItems = this.specialGiftPickerItems();
			if (!specialItems.isEmpty()) {
				tabs.add(0, new PickerTab("marketplayer:special", Component.literal("Special"), Items.ENCHANTED_BOOK.getDefaultInstance(), specialItems, false));
			}

			// Built from every tab gathered so far, Special included, then reordered by the
			// priority list.
			List<ResourceLocation> allItems = this.prioritizeAllTabTradeItems(this.allPickerItems(tabs));
			tabs.add(0, new PickerTab("marketplayer:all", Component.literal("All"), Items.EMERALD.getDefaultInstance(), allItems, true));
			this.cachedPickerTabs = tabs;
			return this.cachedPickerTabs;
		}
	}

	// Special stacks carry component data, so each unique one gets a synthetic id mapped to its stack.
	private List<ResourceLocation> specialGiftPickerItems() {
		List<ResourceLocation> result = new ArrayList();
		this.specialPickerStackCache.clear();
		List<ItemStack> stacks = new ArrayList();
		Iterator tabIterator = BuiltInRegistries.CREATIVE_MODE_TAB.keySet().iterator();

		while (tabIterator.hasNext()) {
			ResourceLocation tabId = (ResourceLocation) tabIterator.next();
			Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
			Iterator stackIterator = this.creativeTabStackCopies(tabObj).iterator();

			while (stackIterator.hasNext()) {
				ItemStack stack = (ItemStack) stackIterator.next();
				if (this.isSpecialPickerStack(stack)) {
					stacks.add(stack.copy());
				}
			}
		}

		// When no creative tab lists any of these item types, their default stacks are used so the
		// Special tab still has entries.
		if (stacks.isEmpty()) {
			stacks.add(Items.ENCHANTED_BOOK.getDefaultInstance());
			stacks.add(Items.POTION.getDefaultInstance());
			stacks.add(Items.SPLASH_POTION.getDefaultInstance());
			stacks.add(Items.LINGERING_POTION.getDefaultInstance());
			stacks.add(Items.TIPPED_ARROW.getDefaultInstance());
		}

		// The counter only advances for a new identity. Example: two identical enchanted books
		// give one entry, marketplayer:gift_special_stack_0, and the next distinct stack gets
		// suffix 1.
		Set<String> seen = new LinkedHashSet();
		int index = 0;
		Iterator stackIterator = stacks.iterator();

		while (stackIterator.hasNext()) {
			ItemStack stack = (ItemStack) stackIterator.next();
			if (stack != null && !stack.isEmpty()) {
				String identity = this.stackIdentity(stack);
				if (seen.add(identity)) {
					ResourceLocation fakeId = ResourceLocation.fromNamespaceAndPath("marketplayer", "gift_special_stack_" + index++);
					this.specialPickerStackCache.put(fakeId, stack.copy());
					result.add(fakeId);
				}
			}
		}

		return result;
	}

	/**
	 * Reads the tab's display stacks, directly for a CreativeModeTab and by reflection otherwise;
	 * a null tab gives an empty list, and an exception returns whatever was collected before it.
	 */
	private List<ItemStack> creativeTabStackCopies(Object tabObj) {
		List<ItemStack> out = new ArrayList();
		if (tabObj == null) {
			return out;
		} else {
			try {
				Object value = tabObj instanceof CreativeModeTab ? ((CreativeModeTab) tabObj).getDisplayItems() : tabObj.getClass().getMethod("getDisplayItems").invoke(tabObj);
				if (value instanceof Iterable<?> iterable) {

					for (Object obj : iterable) {
						if (obj instanceof ItemStack stack && !stack.isEmpty()) {
							out.add(stack.copy());
						}
					}
				}
			} catch (Exception e) {
			}

			return out;
		}
	}

	/**
	 * Only these five item types count as special, since their variants differ by component data
	 * under one item id.
	 */
	private boolean isSpecialPickerStack(ItemStack stack) {
		if (stack != null && !stack.isEmpty()) {
			Item item = stack.getItem();
			return item == Items.ENCHANTED_BOOK || item == Items.POTION || item == Items.SPLASH_POTION || item == Items.LINGERING_POTION || item == Items.TIPPED_ARROW;
		} else {
			return false;
		}
	}

	/**
	 * Two stacks share an identity only when the item id and the string form of the component map
	 * match, so books with different enchantments stay apart.
	 */
	private String stackIdentity(ItemStack stack) {
		if (stack != null && !stack.isEmpty()) {
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			return id + "|" + stack.getComponents().toString();
		} else {
			return "empty";
		}
	}

	/**
	 * Concatenates every tab's ids in tab order, keeping the first occurrence of each and dropping
	 * nulls.
	 */
	private List<ResourceLocation> allPickerItems(List<GiftGuiScreen.PickerTab> tabs) {
		List<ResourceLocation> all = new ArrayList();
		Set<ResourceLocation> seen = new LinkedHashSet();
		Iterator tabIterator = tabs.iterator();

		while (tabIterator.hasNext()) {
			PickerTab tab = (PickerTab) tabIterator.next();
			if (tab != null) {
				Iterator idIterator = tab.items().iterator();

				while (idIterator.hasNext()) {
					ResourceLocation id = (ResourceLocation) idIterator.next();
					if (id != null && seen.add(id)) {
						all.add(id);
					}
				}
			}
		}

		return all;
	}

	/**
	 * Priority ids come first in array order, then the given ids in their own order; each id
	 * appears once, and only ids isAvailablePickerItem accepts. Example: an emerald listed in a
	 * creative tab is placed once near the front and skipped where it appears later.
	 */
	private List<ResourceLocation> prioritizeAllTabTradeItems(List<ResourceLocation> items) {
		List<ResourceLocation> result = new ArrayList();
		Set<ResourceLocation> seen = new LinkedHashSet();

		for (String itemId : ALL_TAB_TRADE_PRIORITY) {
			ResourceLocation id = this.tradePriorityId(itemId);
			if (this.isAvailablePickerItem(id) && seen.add(id)) {
				result.add(id);
			}
		}

		Iterator itemIterator = items.iterator();

		while (itemIterator.hasNext()) {
			ResourceLocation id = (ResourceLocation) itemIterator.next();
			if (this.isAvailablePickerItem(id) && seen.add(id)) {
				result.add(id);
			}
		}

		return result;
	}

	/**
	 * Lowercases and trims; a bare path gets the minecraft namespace, so "diamond" becomes
	 * minecraft:diamond. Blank or unparsable input yields null, which isAvailablePickerItem
	 * rejects.
	 */
	private ResourceLocation tradePriorityId(String itemId) {
		try {
			String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
			if (id.isBlank()) {
				return null;
			} else {
				return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("minecraft", id);
			}
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Accepts only ids present in the item registry, not admin items and not air; any id the
	 * registry lacks is dropped here.
	 */
	private boolean isAvailablePickerItem(ResourceLocation id) {
		if (id != null && !this.isAdminUtilityItem(id) && BuiltInRegistries.ITEM.containsKey(id)) {
			Item item = BuiltInRegistries.ITEM.get(id);
			return item != null && item != Items.AIR && !item.getDefaultInstance().isEmpty();
		} else {
			return false;
		}
	}

	/**
	 * Hides a tab when its id, path or display name contains any listed word, except that
	 * "op_block" is tested on id and path only. Matching is by substring, so any tab whose name
	 * merely includes "admin" or "inventory" is hidden as well.
	 */
	private boolean isHiddenCreativeTab(ResourceLocation tabId, Component label) {
		String id = tabId == null ? "" : tabId.toString().toLowerCase(Locale.ROOT);
		String path = tabId == null ? "" : tabId.getPath().toLowerCase(Locale.ROOT);
		String name = label == null ? "" : label.getString().toLowerCase(Locale.ROOT);
		return id.contains("search") || path.contains("search") || name.contains("search") || id.contains("operator") || path.contains("operator") || name.contains("operator") || id.contains("op_block")
				|| path.contains("op_block") || id.contains("hotbar") || path.contains("hotbar") || name.contains("hotbar") || id.contains("inventory") || path.contains("inventory")
				|| name.contains("inventory") || id.contains("survival") || path.contains("survival") || name.contains("survival") || id.contains("admin") || path.contains("admin") || name.contains("admin");
	}

	private boolean isAdminUtilityItem(ResourceLocation id) {
		if (id == null) {
			return true;
		} else {
			// Matched by substring of the path, so any path containing these words is left out; the
			// light block alone is matched whole, so light_blue_wool and the like stay. A null id
			// also counts as excluded.
			String p = id.getPath().toLowerCase(Locale.ROOT);
			return p.contains("command_block") || p.contains("structure_block") || p.contains("structure_void") || p.contains("jigsaw") || p.contains("barrier") || p.contains("debug_stick")
					|| p.equals("light");
		}
	}

	// A query starting with "@" filters by namespace; text after the first space filters by item name.
	private List<ResourceLocation> filteredPickerItems() {
		List<GiftGuiScreen.PickerTab> tabs = this.pickerTabs();
		if (tabs.isEmpty()) {
			return new ArrayList();
		} else {
			String q = this.itemPickerSearchBox == null ? "" : this.itemPickerSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
			// Any query switches to tab 0 and resets paging and scroll, so the highlighted tab and
			// the cache key reflect a search over every tab.
			if (!q.isBlank() && this.itemPickTab != 0) {
				this.itemPickTab = 0;
				this.itemPickTabPage = 0;
				this.itemPickScroll = 0;
			}

			// The tab index is read after the reset above, so typing a query always builds the
			// list under the key for tab 0.
			String cacheKey = this.itemPickTab + "|" + q;
			if (cacheKey.equals(this.cachedFilteredItemsKey)) {
				return this.cachedFilteredItems;
			} else {
				List<ResourceLocation> result = new ArrayList();
				GiftGuiScreen.PickerTab tab = this.activePickerTab(tabs);
				// With a query the source is every tab's ids merged, not just the All tab's list,
				// so special stacks are searched too.
				List<ResourceLocation> sourceItems = q.isBlank() ? tab.items() : this.allPickerItems(tabs);
				String namespaceQuery = "";
				String itemQuery = q;
				// Example: "@minecraft stone" gives namespace "minecraft" and item text "stone";
				// "@mod" alone filters by namespace only.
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

				Iterator idIterator = sourceItems.iterator();

				while (true) {
					while (idIterator.hasNext()) {
						ResourceLocation id = (ResourceLocation) idIterator.next();
						// Special entries are matched by their real item's id and name, but the
						// synthetic id is what goes into the result.
						ItemStack specialStack = this.specialPickerStackCache.get(id);
						ResourceLocation realId = id;
						if (specialStack != null && !specialStack.isEmpty()) {
							ResourceLocation stackId = BuiltInRegistries.ITEM.getKey(specialStack.getItem());
							if (stackId != null) {
								realId = stackId;
							}
						}

						String namespace = realId.getNamespace().toLowerCase(Locale.ROOT);
						String full = realId.toString().toLowerCase(Locale.ROOT);
						String clean = this.cleanItemPath(realId.getPath()).toLowerCase(Locale.ROOT);
						String label = clean;
						ItemStack stack = specialStack != null ? specialStack : this.pickerStack(id);
						if (!stack.isEmpty() && (specialStack != null || !this.isAdminUtilityItem(id))) {
							label = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
							// The namespace matches when it contains the namespace query; the item
							// text may hit the hover name, the cleaned path or the full id.
							// Example: "golden" matches minecraft:golden_apple through its cleaned
							// path "golden apple".
							if (namespaceQuery.isBlank() || namespace.startsWith(namespaceQuery) || namespace.contains(namespaceQuery)) {
								if (itemQuery.isBlank() || label.contains(itemQuery) || clean.contains(itemQuery) || full.contains(itemQuery)) {
									result.add(id);
								}
							}
						}
					}

					this.cachedFilteredItemsKey = cacheKey;
					// Deduplicated before caching, so an id reached through two tabs shows once.
					this.cachedFilteredItems = this.uniqueResourceLocations(result);
					return this.cachedFilteredItems;
				}
			}
		}
	}

	/**
	 * Clamps the selection into range; a null or empty list yields a tab with no items, so callers
	 * never index past the end.
	 */
	private GiftGuiScreen.PickerTab activePickerTab(List<GiftGuiScreen.PickerTab> tabs) {
		return tabs != null && !tabs.isEmpty() ? tabs.get(this.clamp(this.itemPickTab, 0, tabs.size() - 1)) : new PickerTab("empty", Component.literal(""), ItemStack.EMPTY, List.of(), false);
	}

	/**
	 * Falls back to the cleaned tab path, so building_blocks reads "Building Blocks"; a null tab
	 * throws inside the reflection call and ends up here too.
	 */
	private Component creativeTabLabel(Object tabObj, ResourceLocation fallback) {
		if (tabObj instanceof CreativeModeTab) {
			CreativeModeTab tab = (CreativeModeTab) tabObj;
			return tab.getDisplayName();
		} else {
			try {
				Object value = tabObj.getClass().getMethod("getDisplayName").invoke(tabObj);
				if (value instanceof Component component) {
					return component;
				}
			} catch (Exception e) {
			}

			return Component.literal(this.cleanItemPath(fallback.getPath()));
		}
	}

	/**
	 * Returns a copy of the tab's icon, or a chest when the tab has none or cannot be read.
	 */
	private ItemStack creativeTabIcon(Object tabObj) {
		if (tabObj instanceof CreativeModeTab) {
			CreativeModeTab tab = (CreativeModeTab) tabObj;
			ItemStack stack = tab.getIconItem();
			if (stack != null && !stack.isEmpty()) {
				return stack.copy();
			}
		}

		try {
			Object value = tabObj.getClass().getMethod("getIconItem").invoke(tabObj);
			if (value instanceof ItemStack stack) {
				if (!stack.isEmpty()) {
					return stack.copy();
				}
			}
		} catch (Exception e) {
		}

		return Items.CHEST.getDefaultInstance();
	}

	/**
	 * Collects the ids of the tab's display stacks, trying reflection when the direct call yields
	 * nothing.
	 */
	private List<ResourceLocation> creativeTabItems(Object tabObj) {
		List<ResourceLocation> result = new ArrayList();
		if (tabObj == null) {
			return result;
		} else {
			if (tabObj instanceof CreativeModeTab) {
				CreativeModeTab tab = (CreativeModeTab) tabObj;
				this.addCreativeStacks(result, tab.getDisplayItems());
			}

			if (!result.isEmpty()) {
				return result;
			} else {
				try {
					Object value = tabObj.getClass().getMethod("getDisplayItems").invoke(tabObj);
					if (value instanceof Iterable<?> iterable) {
						this.addCreativeStacks(result, iterable);
					}
				} catch (Exception e) {
				}

				return result;
			}
		}
	}

	/**
	 * The contains check keeps each id's first appearance and drops air and empty stacks.
	 */
	private void addCreativeStacks(List<ResourceLocation> result, Iterable<?> stacks) {
		if (stacks != null) {
			Iterator stackIterator = stacks.iterator();

			while (stackIterator.hasNext()) {
				Object obj = stackIterator.next();
				if (obj instanceof ItemStack stack) {
					if (!stack.isEmpty()) {
						ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
						if (id != null && stack.getItem() != Items.AIR && !result.contains(id)) {
							result.add(id);
						}
					}
				}
			}

		}
	}

	// Guesses tab contents from item paths when a tab exposes no display items.
	private List<ResourceLocation> fallbackCreativeTabItems(ResourceLocation tabId) {
		List<ResourceLocation> result = new ArrayList();
		if (tabId == null) {
			return result;
		} else {
			// The tab path picks one rule, tested in the order below, so a path holding both
			// "tool" and "combat" uses the tool rule.
			String tab = tabId.getPath().toLowerCase(Locale.ROOT);
			Iterator idIterator = BuiltInRegistries.ITEM.keySet().iterator();

			while (idIterator.hasNext()) {
				ResourceLocation id = (ResourceLocation) idIterator.next();
				Item item = BuiltInRegistries.ITEM.get(id);
				ItemStack stack = item.getDefaultInstance();
				if (!stack.isEmpty() && item != Items.AIR && !this.isAdminUtilityItem(id)) {
					String path = id.getPath().toLowerCase(Locale.ROOT);
					boolean block = item instanceof BlockItem;
					boolean spawnEgg = path.endsWith("spawn_egg");
					// Keyword tests are substrings, so one path can set several flags;
					// diamond_pickaxe counts as a tool through "pickaxe" and also through "axe".
					boolean combat = path.contains("sword") || path.contains("bow") || path.contains("crossbow") || path.contains("trident") || path.contains("shield") || path.contains("helmet")
							|| path.contains("chestplate") || path.contains("leggings") || path.contains("boots") || path.contains("armor") || path.contains("arrow") || path.contains("mace");
					boolean tool = path.contains("pickaxe") || path.contains("axe") || path.contains("shovel") || path.contains("hoe") || path.contains("fishing_rod") || path.contains("shears")
							|| path.contains("flint_and_steel") || path.contains("bucket") || path.contains("compass") || path.contains("clock") || path.contains("brush") || path.contains("lead")
							|| path.contains("name_tag") || path.contains("saddle") || path.contains("elytra") || path.contains("minecart") || path.contains("boat");
					boolean food = path.contains("apple") || path.contains("bread") || path.contains("beef") || path.contains("porkchop") || path.contains("chicken") || path.contains("mutton")
							|| path.contains("cod") || path.contains("salmon") || path.contains("rabbit") || path.contains("stew") || path.contains("soup") || path.contains("carrot")
							|| path.contains("potato") || path.contains("beetroot") || path.contains("melon") || path.contains("pie") || path.contains("cake") || path.contains("cookie")
							|| path.contains("berries") || path.contains("honey_bottle") || path.contains("milk_bucket") || path.contains("dried_kelp") || path.contains("pumpkin_pie");
					boolean redstone = path.contains("redstone") || path.contains("piston") || path.contains("repeater") || path.contains("comparator") || path.contains("observer")
							|| path.contains("dispenser") || path.contains("dropper") || path.contains("hopper") || path.contains("lever") || path.contains("button") || path.contains("pressure_plate")
							|| path.contains("rail") || path.contains("lamp") || path.contains("sensor") || path.contains("target") || path.contains("tripwire") || path.contains("note_block")
							|| path.contains("daylight_detector");
					boolean colored = path.contains("wool") || path.contains("carpet") || path.contains("concrete") || path.contains("terracotta") || path.contains("stained_glass")
							|| path.contains("glazed_terracotta") || path.contains("banner") || path.contains("candle") || path.contains("bed") || path.contains("shulker_box");
					boolean natural = path.contains("log") || path.contains("wood") || path.contains("leaves") || path.contains("sapling") || path.contains("dirt") || path.contains("grass")
							|| path.contains("sand") || path.contains("gravel") || path.contains("stone") || path.contains("ore") || path.contains("flower") || path.contains("mushroom")
							|| path.contains("coral") || path.contains("kelp") || path.contains("vine") || path.contains("roots") || path.contains("nylium") || path.contains("netherrack")
							|| path.contains("end_stone") || path.contains("ice") || path.contains("snow") || path.contains("mud") || path.contains("clay") || path.contains("moss") || path.contains("cactus")
							|| path.contains("bamboo") || path.contains("pumpkin") || path.contains("melon");
					boolean functional = path.contains("crafting_table") || path.contains("furnace") || path.contains("chest") || path.contains("barrel") || path.contains("anvil")
							|| path.contains("enchanting_table") || path.contains("beacon") || path.contains("brewing_stand") || path.contains("cauldron") || path.contains("grindstone")
							|| path.contains("smithing_table") || path.contains("stonecutter") || path.contains("loom") || path.contains("cartography_table") || path.contains("fletching_table")
							|| path.contains("lectern") || path.contains("bookshelf") || path.contains("ladder") || path.contains("scaffolding") || path.contains("torch") || path.contains("lantern")
							|| path.contains("campfire") || path.contains("bell") || path.contains("bed") || path.contains("door") || path.contains("trapdoor") || path.contains("fence") || path.contains("gate")
							|| path.contains("sign") || path.contains("banner") || path.contains("painting") || path.contains("item_frame") || path.contains("flower_pot") || path.contains("jukebox")
							|| path.contains("note_block");
					boolean match;
					// Example: minecraft bricks is a block item no colour, natural, functional or
					// redstone keyword claims, so it lands in a building tab.
					if (tab.contains("building")) {
						match = block && !colored && !natural && !functional && !redstone;
					} else if (tab.contains("colored")) {
						match = colored;
					} else if (tab.contains("natural")) {
						match = natural && block;
					} else if (tab.contains("functional")) {
						match = functional;
					} else if (tab.contains("redstone")) {
						match = redstone;
					} else if (!tab.contains("tool") && !tab.contains("util")) {
						if (tab.contains("combat")) {
							match = combat;
						} else if (!tab.contains("food") && !tab.contains("drink")) {
							if (tab.contains("ingredient")) {
								// Example: stick is not a block, spawn egg, weapon, tool or food,
								// so it lands here; tabs matching no keyword use the same rule.
								match = !block && !spawnEgg && !combat && !tool && !food;
							} else if (tab.contains("spawn")) {
								match = spawnEgg;
							} else {
								match = !block && !spawnEgg && !combat && !tool && !food;
							}
						} else {
							match = food;
						}
					} else {
						match = tool && !combat;
					}

					if (match && !result.contains(id)) {
						result.add(id);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Order-preserving deduplication that also drops nulls.
	 */
	private List<ResourceLocation> uniqueResourceLocations(List<ResourceLocation> input) {
		List<ResourceLocation> result = new ArrayList();
		Set<ResourceLocation> seen = new LinkedHashSet();
		Iterator idIterator = input.iterator();

		while (idIterator.hasNext()) {
			ResourceLocation id = (ResourceLocation) idIterator.next();
			if (id != null && seen.add(id)) {
				result.add(id);
			}
		}

		return result;
	}

	/**
	 * Sorts by creativeItemOrder rank, then by cleaned name ignoring case. Example: in a tools tab
	 * wooden_shovel (0) precedes iron_pickaxe (9), and unlisted items follow by hash rank, ties
	 * broken by name.
	 */
	private List<ResourceLocation> sortCreativeItemsForTab(ResourceLocation tabId, List<ResourceLocation> items) {
		List<ResourceLocation> result = new ArrayList(this.uniqueResourceLocations(items));
		if (tabId == null) {
			return result;
		} else {
			String tab = tabId.getPath().toLowerCase(Locale.ROOT);
			result.sort((a, b) -> {
				int ra = this.creativeItemOrder(tab, a);
				int rb = this.creativeItemOrder(tab, b);
				return ra != rb ? Integer.compare(ra, rb) : this.cleanItemPath(a.getPath()).compareToIgnoreCase(this.cleanItemPath(b.getPath()));
			});
			return result;
		}
	}

	/**
	 * Ranks an item for a tab picked by keywords in its path: tools, combat and food use fixed
	 * lists, redstone and the block tabs keyword groups, coloured tabs colorOrder and spawn tabs a
	 * hash. Any other tab gives every item 5000, so only the name comparison orders it.
	 */
	private int creativeItemOrder(String tab, ResourceLocation id) {
		String p = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
		if (tab.contains("tool") || tab.contains("util")) {
			return this.listedOrder(p, new String[]{"wooden_shovel", "wooden_pickaxe", "wooden_axe", "wooden_hoe", "stone_shovel", "stone_pickaxe", "stone_axe", "stone_hoe", "iron_shovel", "iron_pickaxe", "iron_axe",
					"iron_hoe", "golden_shovel", "golden_pickaxe", "golden_axe", "golden_hoe", "diamond_shovel", "diamond_pickaxe", "diamond_axe", "diamond_hoe", "netherite_shovel", "netherite_pickaxe",
					"netherite_axe", "netherite_hoe", "bucket", "water_bucket", "lava_bucket", "powder_snow_bucket", "milk_bucket", "flint_and_steel", "fire_charge", "bone_meal", "shears", "brush",
					"fishing_rod", "lead", "name_tag", "saddle", "compass", "recovery_compass", "clock", "spyglass", "map", "filled_map", "ender_pearl", "ender_eye"});
		} else if (tab.contains("combat")) {
			return this.listedOrder(p, new String[]{"wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword", "mace", "wooden_axe", "stone_axe", "iron_axe", "golden_axe",
					"diamond_axe", "netherite_axe", "trident", "shield", "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots", "chainmail_helmet", "chainmail_chestplate",
					"chainmail_leggings", "chainmail_boots", "iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots", "golden_helmet", "golden_chestplate", "golden_leggings", "golden_boots",
					"diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "netherite_helmet", "netherite_chestplate", "netherite_leggings", "netherite_boots", "turtle_helmet",
					"elytra", "bow", "crossbow", "arrow", "spectral_arrow", "tipped_arrow"});
		} else if (!tab.contains("food") && !tab.contains("drink")) {
			if (tab.contains("redstone")) {
				return this.groupOrder(p, new String[]{"redstone", "torch", "repeater", "comparator", "lever", "button", "pressure_plate", "piston", "observer", "dispenser", "dropper", "hopper", "rail",
						"minecart", "target", "daylight", "sculk", "lamp", "door", "trapdoor"});
			} else if (tab.contains("colored")) {
				return this.colorOrder(p);
			} else if (tab.contains("spawn")) {
				// Spawn eggs sort by a hash of their cleaned name (0 to 16383); other items get 16384, so
				// they sink below every egg.
				return p.endsWith("spawn_egg") ? this.cleanItemPath(p).hashCode() & 16383 : 16384;
			} else {
				return !tab.contains("building") && !tab.contains("natural") && !tab.contains("functional") && !tab.contains("ingredient") ? 5000
						: this.groupOrder(p, new String[]{"stone", "granite", "diorite", "andesite", "deepslate", "tuff", "calcite", "dripstone", "grass", "dirt", "mud", "sand", "gravel", "clay", "snow",
								"ice", "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped", "copper", "iron", "gold", "diamond", "emerald", "netherite",
								"coal", "lapis", "redstone", "quartz", "amethyst"});
			}
		} else {
			return this.listedOrder(p, new String[]{"apple", "golden_apple", "enchanted_golden_apple", "melon_slice", "sweet_berries", "glow_berries", "chorus_fruit", "carrot", "golden_carrot", "potato",
					"baked_potato", "poisonous_potato", "beetroot", "dried_kelp", "beef", "cooked_beef", "porkchop", "cooked_porkchop", "mutton", "cooked_mutton", "chicken", "cooked_chicken", "rabbit",
					"cooked_rabbit", "cod", "cooked_cod", "salmon", "cooked_salmon", "bread", "cookie", "cake", "pumpkin_pie", "honey_bottle", "milk_bucket"});
		}
	}

	/**
	 * Listed paths rank by position; others get 10000 plus a 14-bit hash of the cleaned name, so
	 * all of them follow the list. Example: diamond_axe ranks 18 in the tool list.
	 */
	private int listedOrder(String path, String[] order) {
		for (int i = 0; i < order.length; ++i) {
			if (path.equals(order[i])) {
				return i;
			}
		}

		return 10000 + (this.cleanItemPath(path).hashCode() & 16383);
	}

	/**
	 * The first keyword contained in the path gives index times 100, and none gives 9000. Example:
	 * cobblestone contains "stone" and ranks 0, oak_planks ranks 1600.
	 */
	private int groupOrder(String path, String[] groups) {
		for (int i = 0; i < groups.length; ++i) {
			if (path.contains(groups[i])) {
				return i * 100;
			}
		}

		return 9000;
	}

	/**
	 * Returns family index times 100 plus colour index, with 99 for no match in either, so
	 * unmatched items rank 9999. Example: red_carpet is family 1 and colour 5, giving 105.
	 */
	private int colorOrder(String path) {
		String[] colors = new String[]{"white", "light_gray", "gray", "black", "brown", "red", "orange", "yellow", "lime", "green", "cyan", "light_blue", "blue", "purple", "magenta", "pink"};
		String[] families = new String[]{"wool", "carpet", "terracotta", "concrete", "concrete_powder", "stained_glass", "stained_glass_pane", "glazed_terracotta", "shulker_box", "bed", "candle", "banner"};
		int family = 99;

		for (int i = 0; i < families.length; ++i) {
			if (path.contains(families[i])) {
				family = i;
				break;
			}
		}

		int color = 99;

		for (int i = 0; i < colors.length; ++i) {
			// A colour must open the path or sit between underscores; light_blue is tested before
			// blue, so light_blue_wool gets 11 even though it also contains "_blue_".
			if (path.startsWith(colors[i] + "_") || path.contains("_" + colors[i] + "_")) {
				color = i;
				break;
			}
		}

		return family * 100 + color;
	}

	/**
	 * Orders tabs by creativeTabOrder, then by namespace, then by path, names compared ignoring
	 * case.
	 */
	private int compareCreativeTabs(ResourceLocation a, ResourceLocation b) {
		int pa = this.creativeTabOrder(a);
		int pb = this.creativeTabOrder(b);
		if (pa != pb) {
			return Integer.compare(pa, pb);
		} else {
			int ns = a.getNamespace().compareToIgnoreCase(b.getNamespace());
			return ns != 0 ? ns : a.getPath().compareToIgnoreCase(b.getPath());
		}
	}

	/**
	 * Minecraft tabs get 0 to 9 by keyword in the order building, colored, natural, functional,
	 * redstone, tools, combat, food, ingredients, spawn; other minecraft tabs get 1000 and tabs
	 * from any other namespace 2000, after all minecraft tabs.
	 */
	private int creativeTabOrder(ResourceLocation id) {
		if (id == null) {
			return 9999;
		} else if (!"minecraft".equals(id.getNamespace())) {
			return 2000;
		} else {
			String p = id.getPath().toLowerCase(Locale.ROOT);
			if (p.contains("building")) {
				return 0;
			} else if (p.contains("colored")) {
				return 1;
			} else if (p.contains("natural")) {
				return 2;
			} else if (p.contains("functional")) {
				return 3;
			} else if (p.contains("redstone")) {
				return 4;
			} else if (!p.contains("tool") && !p.contains("util")) {
				if (p.contains("combat")) {
					return 6;
				} else if (!p.contains("food") && !p.contains("drink")) {
					if (p.contains("ingredient")) {
						return 8;
					} else {
						return p.contains("spawn") ? 9 : 1000;
					}
				} else {
					return 7;
				}
			} else {
				return 5;
			}
		}
	}

	/**
	 * Splits on underscores and capitalises each word: golden_apple becomes "Golden Apple";
	 * repeated underscores leave blank parts that are skipped, so a__b becomes "A B".
	 */
	private String cleanItemPath(String path) {
		if (path == null) {
			return "";
		} else {
			String[] parts = path.replace('_', ' ').split(" ");
			StringBuilder builder = new StringBuilder();

			for (String part : parts) {
				if (!part.isBlank()) {
					if (!builder.isEmpty()) {
						builder.append(' ');
					}

					builder.append(Character.toUpperCase(part.charAt(0))).append(part.length() > 1 ? part.substring(1) : "");
				}
			}

			return builder.toString();
		}
	}

	/**
	 * True only when GiftRewardData accepts the name for this type and at least one row survives
	 * validRewardsTag.
	 */
	private boolean canSave() {
		if (!GiftRewardData.isValidName(this.nameBox == null ? "" : this.nameBox.getValue(), this.editorType)) {
			return false;
		} else {
			return !this.validRewardsTag().isEmpty();
		}
	}

	/**
	 * Converts rows to tags with Item, Count, Chance and, when the row has one, Stack. Rows whose
	 * amount or chance is not a number, or whose item is not registered, are left out. Numbers are
	 * clamped, so an amount of 0 counts as 1 and the -1 fallback only arises for non-numeric or
	 * empty text.
	 */
	private ListTag validRewardsTag() {
		ListTag list = new ListTag();
		Iterator rowIterator = this.rewards.iterator();

		while (true) {
			while (rowIterator.hasNext()) {
				RewardRow row = (RewardRow) rowIterator.next();
				int amount = this.parseInt(row.amount(), 1, 999, -1);
				// Chance accepts 1 to 1000000; editors without a chance column store 1.
				int chance = this.usesChance() ? this.parseInt(row.chance(), 1, 1000000, -1) : 1;
				if (amount > 0 && chance > 0 && row.itemId() != null && BuiltInRegistries.ITEM.containsKey(row.itemId())) {
					CompoundTag tag = new CompoundTag();
					tag.putString("Item", row.itemId().toString());
					tag.putInt("Count", amount);
					tag.putInt("Chance", chance);
					if (row.stackTag() != null && !row.stackTag().isEmpty()) {
						tag.put("Stack", row.stackTag().copy());
					}

					list.add(tag);
				}
			}

			return list;
		}
	}

	private void showError(String text) {
		this.errorText = text == null ? "" : text;
		// 90 is counted in render calls by renderErrorOverlay.
		this.errorTicks = 90;
	}

	/**
	 * The countdown drops once per render call, so the message lasts 90 frames rather than a fixed
	 * time; at zero the text is cleared and nothing is drawn.
	 */
	private void renderErrorOverlay(GuiGraphics g) {
		if (this.errorText != null && !this.errorText.isBlank()) {
			if (this.errorTicks > 0) {
				--this.errorTicks;
			}

			if (this.errorTicks <= 0) {
				this.errorText = "";
			} else {
				String shown = this.font.plainSubstrByWidth(this.errorText, this.imageWidth - 70);
				int w = Math.max(110, this.font.width(shown) + 24);
				int h = 26;
				int x = this.leftPos + (this.imageWidth - w) / 2;
				int y = this.topPos + (this.imageHeight - h) / 2;
				g.pose().pushPose();
				// z 4100 puts the box above the picker drawn at 2500.
				g.pose().translate(0.0F, 0.0F, 4100.0F);
				g.fill(x, y, x + w, y + h, -14352384);
				g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -7660002);
				g.fill(x + 2, y + 2, x + w - 2, y + 12, -4835272);
				g.drawCenteredString(this.font, shown, x + w / 2, y + 9, -1);
				g.pose().popPose();
			}
		}
	}

	/**
	 * Checks the name, then the rewards, and shows the first failure; only when both pass does it
	 * send the trimmed name, skin and a compound holding the Rewards list to the server. The
	 * screen stays open after sending.
	 */
	private void saveGift() {
		this.errorText = "";
		if (!GiftRewardData.isValidName(this.nameBox.getValue(), this.editorType)) {
			this.showError((this.editorType == null ? "Item" : this.editorType.label()) + " name must be changed from " + this.defaultEditorName() + ".");
		} else {
			ListTag list = this.validRewardsTag();
			if (list.isEmpty()) {
				this.showError("Add at least one valid reward.");
			} else {
				CompoundTag data = new CompoundTag();
				data.put("Rewards", list);
				PacketDistributor.sendToServer(new GiftConfigMessage(this.nameBox.getValue().trim(), this.selectedSkin, data));
			}
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.mouseClicked(mouseX, mouseY, button);
		} else if (this.pickerOpen) {
			return this.handlePickerClick(mouseX, mouseY, button);
		} else if (this.isHover(mouseX, mouseY, this.nameBox.getX(), this.nameBox.getY(), this.nameBox.getWidth(), 18)) {
			this.nameBox.setFocused(true);
			// Clearing the active row keeps typed digits going to the name box instead of a reward
			// field.
			this.setFocused(this.nameBox);
			this.activeRow = -1;
			this.activeField = GiftGuiScreen.Field.NONE;
			this.nameBox.mouseClicked(mouseX, mouseY, button);
			return true;
		} else {
			int sx = this.leftPos + 51;
			int sy = this.topPos + 47;

			for (int i = 1; i <= this.maxEditorSkin(); ++i) {
				int x = sx + (i - 1) * 20;
				if (this.isHover(mouseX, mouseY, x, sy, SKIN_SIZE, SKIN_SIZE)) {
					this.selectedSkin = i;
					this.clearTextFocus();
					this.playClick();
					return true;
				}
			}

			if (this.isHover(mouseX, mouseY, this.leftPos + 100, this.topPos + 82, 64, 18)) {
				this.openItemPicker();
				this.playClick();
				return true;
			} else {
				int buttonY = this.topPos + this.imageHeight - 27;
				if (this.isHover(mouseX, mouseY, this.leftPos + this.imageWidth - 119, buttonY, 50, 20)) {
					this.saveGift();
					this.playClick();
					return true;
				} else if (this.isHover(mouseX, mouseY, this.leftPos + this.imageWidth - 63, buttonY, 55, 20)) {
					// Cancel closes the container without sending anything.
					this.minecraft.player.closeContainer();
					return true;
				} else if (this.handleRowClick(mouseX, mouseY)) {
					return true;
				} else {
					this.activeRow = -1;
					this.activeField = GiftGuiScreen.Field.NONE;
					this.clearTextFocus();
					return super.mouseClicked(mouseX, mouseY, button);
				}
			}
		}
	}

	/**
	 * Resets the picker to the All tab, first page, top row and creative mode with an empty query;
	 * clearing the cache keys makes the next lookups rebuild their lists.
	 */
	private void openItemPicker() {
		this.pickerOpen = true;
		this.itemPickScroll = 0;
		this.itemPickTabPage = 0;
		this.itemPickTab = 0;
		this.pickerInventoryMode = false;
		this.draggingPickerScroll = false;
		this.itemPickerSearchBox.setValue("");
		this.cachedFilteredItemsKey = "";
		this.cachedFilteredStacksKey = "";
		this.cachedFilteredInventoryKey = "";
		this.itemPickerSearchBox.setFocused(false);
		this.clearTextFocus();
	}

	/**
	 * Keeps the cached tabs and the search text; openItemPicker clears the text on the next
	 * opening.
	 */
	private void closeItemPicker() {
		this.pickerOpen = false;
		this.draggingPickerScroll = false;
		this.pickerInventoryMode = false;
		this.itemPickerSearchBox.setFocused(false);
		this.setFocused(null);
	}

	/**
	 * Tests targets in a fixed order: search box, Back, inventory toggle, page arrows (only when a
	 * page lies that way), scroll bar, tabs, then grid cells. Any other click is consumed and only
	 * drops search focus, so the editor underneath never receives it.
	 */
	private boolean handlePickerClick(double mouseX, double mouseY, int button) {
		if (this.isHover(mouseX, mouseY, this.itemPickerSearchBox.getX(), this.itemPickerSearchBox.getY(), this.itemPickerSearchBox.getWidth(), 18)) {
			this.itemPickerSearchBox.setFocused(true);
			this.setFocused(this.itemPickerSearchBox);
			this.itemPickerSearchBox.mouseClicked(mouseX, mouseY, button);
			return true;
		} else {
			int ox = this.pickerX();
			int oy = this.pickerY();
			int ow = this.pickerW();
			int ty = oy + 31;
			if (this.isHover(mouseX, mouseY, ox + ow - 44, oy + 5, 36, 18)) {
				this.closeItemPicker();
				return true;
			} else if (this.isHover(mouseX, mouseY, this.itemPickerSearchBox.getX() - 22, oy + 5, 18, 18)) {
				// Switching source lists resets the scroll, since the old row may lie past the new
				// list's end.
				this.pickerInventoryMode = !this.pickerInventoryMode;
				this.itemPickScroll = 0;
				return true;
			} else {
				List<GiftGuiScreen.PickerTab> tabs = this.pickerTabs();
				int start = this.visibleTabStart(tabs);
				int end = Math.min(tabs.size(), start + PICKER_TAB_PAGE_SIZE);
				if (this.isHover(mouseX, mouseY, ox + 10, ty, 18, 16) && start > 0) {
					--this.itemPickTabPage;
					// A page change selects that page's first tab, matching what visibleTabStart
					// would enforce.
					this.itemPickTab = this.itemPickTabPage * PICKER_TAB_PAGE_SIZE;
					this.itemPickScroll = 0;
					return true;
				} else if (this.isHover(mouseX, mouseY, ox + ow - 28, ty, 18, 16) && end < tabs.size()) {
					++this.itemPickTabPage;
					this.itemPickTab = this.itemPickTabPage * PICKER_TAB_PAGE_SIZE;
					this.itemPickScroll = 0;
					return true;
				} else if (this.isHover(mouseX, mouseY, this.pickerScrollX(), this.pickerGridY(), 8, this.pickerGridRows() * PICKER_SLOT)) {
					this.draggingPickerScroll = true;
					this.updatePickerScrollFromMouse(mouseY);
					return true;
				} else {
					int tab = this.pickerTabAt(mouseX, mouseY, tabs);
					if (tab >= 0) {
						this.itemPickTab = tab;
						this.itemPickScroll = 0;
						return true;
					} else {
						List<ItemStack> creativeStacks = this.filteredPickerStacks();
						List<ItemStack> invItems = this.filteredInventoryPickerItems();
						int gridX = ox + 8;
						int gridY = this.pickerGridY();
						int rows = this.pickerGridRows();
						int cols = this.pickerGridCols();

						for (int i = 0; i < cols * rows; ++i) {
							int idx = i + this.itemPickScroll * cols;
							int limit = this.pickerInventoryMode ? invItems.size() : creativeStacks.size();
							// Cells past the end of the list are empty, so the loop stops at the
							// first one.
							if (idx >= limit) {
								break;
							}

							int sx = gridX + i % cols * PICKER_SLOT;
							int sy = gridY + i / cols * PICKER_SLOT;
							if (this.isHover(mouseX, mouseY, sx, sy, PICKER_SLOT, PICKER_SLOT)) {
								// The chosen stack, components included, is saved through
								// MarketNbtUtil under "Stack" and that inner compound becomes the
								// row's tag; amount starts at the stack's count (at least 1) and
								// chance at 100.
								ItemStack picked = (this.pickerInventoryMode ? invItems.get(idx) : creativeStacks.get(idx)).copy();
								CompoundTag parent = new CompoundTag();
								MarketNbtUtil.saveStack(parent, "Stack", picked, this.world.registryAccess());
								ResourceLocation id = BuiltInRegistries.ITEM.getKey(picked.getItem());
								RewardRow row = new RewardRow(id, String.valueOf(Math.max(1, picked.getCount())), "100", parent.getCompound("Stack"));
								this.rewards.add(row);
								// Scrolls so the new last row shows: with 7 rows the scroll
								// becomes 2, displaying rows 2 to 6.
								this.rewardScroll = Math.max(0, this.rewards.size() - VISIBLE_ROWS);
								this.closeItemPicker();
								this.playClick();
								return true;
							}
						}

						this.itemPickerSearchBox.setFocused(false);
						this.setFocused(null);
						return true;
					}
				}
			}
		}
	}

	/**
	 * Hit-tests the visible rows with the same offsets renderRewardRows draws, so both must change
	 * together.
	 */
	private boolean handleRowClick(double mouseX, double mouseY) {
		int startX = this.leftPos + 22;
		int startY = this.topPos + 104;
		int end = Math.min(this.rewards.size(), this.rewardScroll + VISIBLE_ROWS);
		int visible = 0;

		for (int idx = this.rewardScroll; idx < end; ++idx) {
			int y = startY + visible * ROW_H;
			int amountX = this.usesChance() ? startX + 196 : startX + 240;
			if (this.isHover(mouseX, mouseY, amountX, y + 2, 34, 16)) {
				this.activeRow = idx;
				this.activeField = GiftGuiScreen.Field.AMOUNT;
				this.clearTextFocus();
				return true;
			}

			if (this.usesChance() && this.isHover(mouseX, mouseY, startX + 240, y + 2, 34, 16)) {
				this.activeRow = idx;
				this.activeField = GiftGuiScreen.Field.CHANCE;
				this.clearTextFocus();
				return true;
			}

			if (this.isHover(mouseX, mouseY, startX + 292, y + 2, 18, 16)) {
				// Returns right after removing, so the loop never reads the shifted list, and the
				// scroll is clamped to the shorter list. Example: 6 rows at scroll 1 become 5
				// rows, whose max scroll is 0.
				this.rewards.remove(idx);
				this.rewardScroll = this.clamp(this.rewardScroll, 0, Math.max(0, this.rewards.size() - VISIBLE_ROWS));
				this.activeRow = -1;
				this.activeField = GiftGuiScreen.Field.NONE;
				this.playClick();
				return true;
			}

			++visible;
		}

		return false;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Drags move the picker grid only when the press began on its scroll bar and the picker is
		// still open.
		if (this.draggingPickerScroll && this.pickerOpen) {
			this.updatePickerScrollFromMouse(mouseY);
			return true;
		} else {
			return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
		}
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Any release ends a scroll-bar drag, whatever button or position.
		this.draggingPickerScroll = false;
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Each wheel event moves one row by the sign of scrollY alone, and scrolling up lowers the
		// index. The reward list reacts only over its 326 by 118 area.
		if (this.pickerOpen) {
			int max = this.maxPickerScroll(this.pickerInventoryMode ? this.filteredInventoryPickerItems().size() : this.filteredPickerStacks().size(), this.pickerGridRows());
			this.itemPickScroll = this.clamp(this.itemPickScroll - (int) Math.signum(scrollY), 0, max);
			return true;
		} else if (this.isHover(mouseX, mouseY, this.leftPos + 20, this.topPos + 101, 326, 118)) {
			this.rewardScroll = this.clamp(this.rewardScroll - (int) Math.signum(scrollY), 0, Math.max(0, this.rewards.size() - VISIBLE_ROWS));
			return true;
		} else {
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		if (key == 256) {
			if (this.pickerOpen) {
				this.closeItemPicker();
				return true;
			} else {
				this.minecraft.player.closeContainer();
				return true;
			}
		} else if (this.pickerOpen) {
			if (this.itemPickerSearchBox.isFocused()) {
				this.itemPickerSearchBox.keyPressed(key, scanCode, modifiers);
				// Any key sent to the search box resets the grid to its top, as the filtered list
				// may have changed.
				this.itemPickScroll = 0;
				return true;
			} else {
				return this.minecraft != null && this.minecraft.options.keyInventory.matches(key, scanCode) ? true : super.keyPressed(key, scanCode, modifiers);
			}
		} else if (this.nameBox.isFocused()) {
			this.nameBox.keyPressed(key, scanCode, modifiers);
			return true;
		} else if (this.minecraft != null && this.minecraft.options.keyInventory.matches(key, scanCode)) {
			return true;
		} else if (this.activeRow >= 0 && this.activeRow < this.rewards.size() && this.activeField != GiftGuiScreen.Field.NONE) {
			// 259 removes the last digit of the active field; 257 and 335 end editing; other keys
			// fall through to the default handling.
			if (key == 259) {
				this.updateActiveFieldBackspace();
				return true;
			} else if (key != 257 && key != 335) {
				return super.keyPressed(key, scanCode, modifiers);
			} else {
				this.activeRow = -1;
				this.activeField = GiftGuiScreen.Field.NONE;
				return true;
			}
		} else {
			return super.keyPressed(key, scanCode, modifiers);
		}
	}

	@Override
	public boolean charTyped(char c, int modifiers) {
		if (this.pickerOpen) {
			if (this.itemPickerSearchBox.isFocused()) {
				boolean handled = this.itemPickerSearchBox.charTyped(c, modifiers);
				this.itemPickScroll = 0;
				return handled;
			} else {
				return false;
			}
		} else if (this.nameBox.isFocused()) {
			return this.nameBox.charTyped(c, modifiers);
		} else if (this.activeRow >= 0 && this.activeRow < this.rewards.size() && this.activeField != GiftGuiScreen.Field.NONE && Character.isDigit(c)) {
			this.updateActiveFieldAppend(c);
			return true;
		} else {
			return super.charTyped(c, modifiers);
		}
	}

	/**
	 * Prefers the saved stack tag, loaded through MarketNbtUtil, and falls back to the registry
	 * default; either way the count comes from the amount text, with 1 when it is empty or not a
	 * number. An unknown item id gives an empty stack, which renderStack skips.
	 */
	private ItemStack rewardRowStack(RewardRow row) {
		if (row == null) {
			return ItemStack.EMPTY;
		} else {
			if (row.stackTag() != null && !row.stackTag().isEmpty()) {
				CompoundTag parent = new CompoundTag();
				parent.put("Stack", row.stackTag().copy());
				ItemStack loaded = MarketNbtUtil.loadStack(parent, "Stack", this.world.registryAccess());
				if (!loaded.isEmpty()) {
					loaded.setCount(Math.max(1, this.parseInt(row.amount(), 1, 999, 1)));
					return loaded;
				}
			}

			if (row.itemId() != null && BuiltInRegistries.ITEM.containsKey(row.itemId())) {
				ItemStack stack = BuiltInRegistries.ITEM.get(row.itemId()).getDefaultInstance();
				stack.setCount(Math.max(1, this.parseInt(row.amount(), 1, 999, 1)));
				return stack;
			} else {
				return ItemStack.EMPTY;
			}
		}
	}

	/**
	 * Turns the filtered ids into display stacks, drops any whose identity already appeared, and
	 * caches the list under the same tab-and-query key form.
	 */
	private List<ItemStack> filteredPickerStacks() {
		List<GiftGuiScreen.PickerTab> tabs = this.pickerTabs();
		if (tabs.isEmpty()) {
			return new ArrayList();
		} else {
			String q = this.itemPickerSearchBox == null ? "" : this.itemPickerSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
			String cacheKey = this.itemPickTab + "|" + q;
			if (cacheKey.equals(this.cachedFilteredStacksKey)) {
				return this.cachedFilteredStacks;
			} else {
				List<ItemStack> out = new ArrayList();
				Set<String> seen = new LinkedHashSet();
				Iterator idIterator = this.filteredPickerItems().iterator();

				while (idIterator.hasNext()) {
					ResourceLocation id = (ResourceLocation) idIterator.next();
					ItemStack stack = this.pickerDisplayStack(id);
					if (!stack.isEmpty() && seen.add(this.stackIdentity(stack))) {
						out.add(stack.copy());
					}
				}

				this.cachedFilteredStacksKey = cacheKey;
				this.cachedFilteredStacks = out;
				return this.cachedFilteredStacks;
			}
		}
	}

	/**
	 * Special ids resolve to a copy of their mapped stack; all other ids go through the
	 * default-stack cache.
	 */
	private ItemStack pickerDisplayStack(ResourceLocation id) {
		ItemStack special = this.specialPickerStackCache.get(id);
		return special != null && !special.isEmpty() ? special.copy() : this.pickerStack(id);
	}

	/**
	 * Caches one default stack, count 1, per registered id; unregistered ids and air return an
	 * empty stack and are not cached.
	 */
	private ItemStack pickerStack(ResourceLocation id) {
		if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
			ItemStack cached = this.pickerStackCache.get(id);
			if (cached != null) {
				return cached;
			} else {
				Item item = BuiltInRegistries.ITEM.get(id);
				if (item != null && item != Items.AIR) {
					ItemStack stack = item.getDefaultInstance();
					if (!stack.isEmpty()) {
						stack.setCount(1);
					}

					this.pickerStackCache.put(id, stack);
					return stack;
				} else {
					return ItemStack.EMPTY;
				}
			}
		} else {
			return ItemStack.EMPTY;
		}
	}

	/**
	 * Scans every inventory slot and keeps copies, counts included, of non-admin stacks that pass
	 * the same namespace and text rules as the creative search. Two slots of one item give two
	 * cells.
	 */
	private List<ItemStack> filteredInventoryPickerItems() {
		if (this.entity == null) {
			return new ArrayList();
		} else {
			String q = this.itemPickerSearchBox == null ? "" : this.itemPickerSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
			String cacheKey = q + "|" + this.inventoryPickerSignature();
			if (cacheKey.equals(this.cachedFilteredInventoryKey)) {
				return this.cachedFilteredInventoryItems;
			} else {
				List<ItemStack> out = new ArrayList();
				String namespaceQuery = "";
				String itemQuery = q;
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

				for (int i = 0; i < this.entity.getInventory().getContainerSize(); ++i) {
					ItemStack stack = this.entity.getInventory().getItem(i);
					if (stack != null && !stack.isEmpty()) {
						ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
						if (id != null && !this.isAdminUtilityItem(id)) {
							String namespace = id.getNamespace().toLowerCase(Locale.ROOT);
							String full = id.toString().toLowerCase(Locale.ROOT);
							String clean = this.cleanItemPath(id.getPath()).toLowerCase(Locale.ROOT);
							String label = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
							if (!namespaceQuery.isBlank() && !namespace.startsWith(namespaceQuery) && !namespace.contains(namespaceQuery)) {
								continue;
							}

							if (itemQuery.isBlank() || label.contains(itemQuery) || clean.contains(itemQuery) || full.contains(itemQuery)) {
								out.add(stack.copy());
							}
						}
					}
				}

				this.cachedFilteredInventoryKey = cacheKey;
				this.cachedFilteredInventoryItems = out;
				return this.cachedFilteredInventoryItems;
			}
		}
	}

	// Builds a key from slot, item id and count so the inventory filter cache refreshes when the inventory changes.
	private String inventoryPickerSignature() {
		if (this.entity == null) {
			return "";
		} else {
			StringBuilder signature = new StringBuilder();

			for (int i = 0; i < this.entity.getInventory().getContainerSize(); ++i) {
				ItemStack stack = this.entity.getInventory().getItem(i);
				if (stack != null && !stack.isEmpty()) {
					ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
					if (id != null) {
						// Example: 12 dirt in slot 0 adds "0:minecraft:dirt#12;".
						signature.append(i).append(':').append(id).append('#').append(stack.getCount()).append(';');
					}
				}
			}

			return signature.toString();
		}
	}

	/**
	 * Uses the selected-tab body colour while inventory mode is on; handlePickerClick tests the
	 * same square, 22 px left of the search box.
	 */
	private void drawInventoryModeButton(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
		int body = this.pickerInventoryMode ? -3750202 : -7434610;
		g.fill(x, y, x + w, y + h, -13158601);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, body);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
		this.renderStack(g, new ItemStack(Items.CHEST), x + 1, y);
		if (this.isHover(mouseX, mouseY, x, y, w, h)) {
			g.renderTooltip(this.font, Component.literal("My Inventory"), mouseX, mouseY);
		}

	}

	/**
	 * Appends the digit and clamps: amount to 1 to 64, chance to 1 to 1000000. Example: "6" then
	 * "5" gives 65, stored as "64"; a first "0" becomes "1". Clamping keeps the text at seven
	 * digits or fewer, so the next append still fits in an int.
	 */
	private void updateActiveFieldAppend(char c) {
		RewardRow row = this.rewards.get(this.activeRow);
		String next;
		if (this.activeField == GiftGuiScreen.Field.AMOUNT) {
			next = this.clampNumericText(row.amount() + c, 1, 64);
			this.rewards.set(this.activeRow, new RewardRow(row.itemId(), next, row.chance(), row.stackTag()));
		} else if (this.activeField == GiftGuiScreen.Field.CHANCE) {
			next = this.clampNumericText(row.chance() + c, 1, 1000000);
			this.rewards.set(this.activeRow, new RewardRow(row.itemId(), row.amount(), next, row.stackTag()));
		}

	}

	/**
	 * Drops the last character; a one-character field becomes empty, and validRewardsTag skips
	 * that row until a digit is typed again.
	 */
	private void updateActiveFieldBackspace() {
		RewardRow row = this.rewards.get(this.activeRow);
		String text;
		if (this.activeField == GiftGuiScreen.Field.AMOUNT) {
			text = row.amount().length() <= 1 ? "" : row.amount().substring(0, row.amount().length() - 1);
			this.rewards.set(this.activeRow, new RewardRow(row.itemId(), text, row.chance(), row.stackTag()));
		} else if (this.activeField == GiftGuiScreen.Field.CHANCE) {
			text = row.chance().length() <= 1 ? "" : row.chance().substring(0, row.chance().length() - 1);
			this.rewards.set(this.activeRow, new RewardRow(row.itemId(), row.amount(), text, row.stackTag()));
		}

	}

	/**
	 * Empty or unparsable text becomes an empty string rather than a number.
	 */
	private String clampNumericText(String text, int min, int max) {
		if (text != null && !text.isBlank()) {
			try {
				int n = Integer.parseInt(text);
				return String.valueOf(this.clamp(n, min, max));
			} catch (Exception e) {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Drops focus from both text boxes and from the screen, so neither keeps receiving typed
	 * input.
	 */
	private void clearTextFocus() {
		if (this.nameBox != null) {
			this.nameBox.setFocused(false);
		}

		if (this.itemPickerSearchBox != null) {
			this.itemPickerSearchBox.setFocused(false);
		}

		this.setFocused(null);
	}

	/**
	 * Loads marketplayer:textures/item/ followed by the type's prefix and skin number, clamped to
	 * the type's range; with prefix "gift" and skin 2 that is textures/item/gift2.png. A chest
	 * item is drawn if the blit throws.
	 */
	private void renderGiftSkin(GuiGraphics g, int skin, int x, int y) {
		String prefix = this.editorType == null ? "gift" : this.editorType.skinPrefix();
		ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("marketplayer",
				"textures/item/" + prefix + this.clamp(skin, GiftRewardData.MIN_SKIN, this.maxEditorSkin()) + ".png");

		try {
			g.blit(tex, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
		} catch (Exception ignored) {
			this.renderStack(g, new ItemStack(Items.CHEST), x, y);
		}

	}

	private void renderStack(GuiGraphics g, ItemStack stack, int x, int y) {
		if (stack != null && !stack.isEmpty()) {
			g.renderItem(stack, x, y);
			g.renderItemDecorations(this.font, stack, x, y);
		}
	}

	private ItemStack oneStack(ItemStack stack) {
		if (stack != null && !stack.isEmpty()) {
			ItemStack copy = stack.copy();
			copy.setCount(1);
			return copy;
		} else {
			return ItemStack.EMPTY;
		}
	}

	/**
	 * Text is cut to the field width minus 5 px; when focused, a 1 px caret right after the shown
	 * text is visible in alternating 350 ms periods.
	 */
	private void drawTextField(GuiGraphics g, int x, int y, int w, int h, String text, boolean focused) {
		this.drawClassicTextBox(g, x, y, w, h);
		String shown = text == null ? "" : text;
		g.drawString(this.font, this.font.plainSubstrByWidth(shown, w - 5), x + 3, y + 4, -1, false);
		if (focused && System.currentTimeMillis() / 350L % 2L == 0L) {
			int tx = x + 3 + this.font.width(this.font.plainSubstrByWidth(shown, w - 5));
			g.fill(tx, y + 3, tx + 1, y + h - 3, -1);
		}

	}

	/**
	 * Draws a bordered body with a light top-left edge and a darker bottom-right edge; the label
	 * is cut to w - 4 px and centred.
	 */
	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
		g.fill(x, y, x + w, y + h, -16777216);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
		if (!text.isBlank()) {
			g.drawCenteredString(this.font, this.font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 16777215);
		}

	}

	/**
	 * A selected tab gets the lighter body; its icon is drawn at count 1 and centred, and hovering
	 * shows the tab label.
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
		if (icon != null && !icon.isEmpty()) {
			this.renderStack(g, this.oneStack(icon), x + (w - 16) / 2, y + (h - 16) / 2);
		}

		if (tab != null && this.isHover(mouseX, mouseY, x, y, w, h)) {
			g.renderTooltip(this.font, tab.label(), mouseX, mouseY);
		}

	}

	/**
	 * Four nested fills give the panel its border and bevel.
	 */
	private void drawClassicPanel(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, -16777216);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -3750202);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, -7631989);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, -3750202);
	}

	private void drawClassicInset(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.fill(x, y, x + w, y + h, -13158601);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -11184811);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -11184811);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -1);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -1);
	}

	/**
	 * Draws the vanilla slot sprite, falling back to plain fills if that throws; a selected slot
	 * gets a translucent overlay inset by 2 px.
	 */
	private void drawClassicSlot(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
		try {
			g.blitSprite(ResourceLocation.withDefaultNamespace("container/slot"), x, y, w, h);
		} catch (Throwable ignored) {
			g.fill(x, y, x + w, y + h, -13158601);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -7631989);
			g.fill(x + 1, y + 1, x + w - 1, y + 2, -13158601);
			g.fill(x + 1, y + 1, x + 2, y + h - 1, -13158601);
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -1);
			g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -1);
		}

		if (selected) {
			g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 1724964960);
		}

	}

	private void drawClassicTextBox(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, -16777216);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -15066598);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, -11184811);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, -11184811);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -4342339);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -4342339);
	}

	/**
	 * Shows the hint only while the box is empty and unfocused, so it never overlaps typed text or
	 * the cursor.
	 */
	private void drawPlaceholder(GuiGraphics g, EditBox box, String text) {
		if (box != null && box.getValue().isEmpty() && !box.isFocused()) {
			g.drawString(this.font, text, box.getX() + 4, box.getY() + 5, -8355712, false);
		}

	}

	/**
	 * Half-open bounds keep adjacent cells from both matching: a cell at x 100 with width 18
	 * covers 100 up to but not 118.
	 */
	private boolean isHover(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	/**
	 * Clamps a parsed value into range; null, empty or non-numeric text returns the fallback.
	 */
	private int parseInt(String text, int min, int max, int fallback) {
		try {
			return this.clamp(Integer.parseInt(text), min, max);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * When min exceeds max the result is min.
	 */
	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private void playClick() {
		if (this.entity != null) {
			this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25F, 1.2F);
		}

	}

	/**
	 * Left empty so the container screen draws neither its title nor the inventory label; renderBg
	 * draws the editor title itself.
	 */
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	/**
	 * Which number of the active row is being typed; NONE means digits go nowhere.
	 */
	private static enum Field {
		NONE, AMOUNT, CHANCE;

		private Field() {
		}
	}

	/**
	 * Amount and chance are held as text so a field can be empty while typing; each edit replaces
	 * the row in the list instead of changing it. stackTag is the saved stack compound, empty when
	 * the row carries only an item id.
	 */
	private static record RewardRow(ResourceLocation itemId, String amount, String chance, CompoundTag stackTag) {
		private RewardRow(ResourceLocation itemId, String amount, String chance) {
			this(itemId, amount, chance, new CompoundTag());
		}
	}

	/**
	 * One picker tab: its key, label, icon and ordered item ids, which may include synthetic ids
	 * that specialPickerStackCache maps to stacks.
	 */
	private static record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab) {
	}
}
