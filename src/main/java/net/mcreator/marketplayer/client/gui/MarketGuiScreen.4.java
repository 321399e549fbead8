package net.mcreator.marketplayer.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private final Level world;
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

	private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;

	private int itemPickTab = 0;
	private int itemPickScroll = 0;
	private int itemPickTabPage = 0;
	private boolean draggingPickerScroll = false;

	private List<PickerTab> cachedPickerTabs = null;
	private ItemPickTarget cachedPickerTabsTarget = ItemPickTarget.NONE;
	private String cachedFilteredItemsKey = "";
	private List<ResourceLocation> cachedFilteredItems = new ArrayList<>();

	private final Map<ResourceLocation, ItemStack> specialPickerStackCache = new LinkedHashMap<>();
	private String selectedServerSellStackValue = "";
	private String selectedPriceStackValue = "";
	private String selectedServerIconStackValue = "";

	private enum ItemPickTarget {
		NONE, SHOP_ICON, SERVER_SELL, SERVER_ICON, PRICE
	}

	private record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab, boolean textureTab) {
	}
	private void openItemPicker(ItemPickTarget target) {
		this.itemPickTarget = target;
		this.itemPickScroll = 0;
		this.itemPickTabPage = 0;
		this.itemPickTab = 0;
		this.itemPickerSearchBox.setValue("");
		this.cachedFilteredItemsKey = "";
	this.itemPickerSearchBox.setFocused(false);
		// Clears focus from the other text boxes so typed keys do not go into them while the
		// picker is open.
		clearBoxFocus(shopNameBox, sellAmountBox, priceAmountBox, stockBox, commandBox, customNameBox);
	}

	private void closeItemPicker() {
		this.itemPickTarget = ItemPickTarget.NONE;
		this.draggingPickerScroll = false;
	this.itemPickerSearchBox.setFocused(false);
	}

	private void setPickedItem(String itemId) {
		if (itemPickTarget == ItemPickTarget.SHOP_ICON) {
			shopIconBox.setValue(itemId);
		} else if (itemPickTarget == ItemPickTarget.SERVER_SELL) {
			sellItemBox.setValue(itemId);
			// A plain id pick clears any encoded stack left by an earlier stack pick, so old
			// components are not sent with the new item.
			selectedServerSellStackValue = "";
		} else if (itemPickTarget == ItemPickTarget.SERVER_ICON) {
			serverIconValue = itemId;
			selectedServerIconStackValue = "";
		} else if (itemPickTarget == ItemPickTarget.PRICE) {
			priceItemBox.setValue(itemId);
			selectedPriceStackValue = "";
		}
	}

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

	private String encodeStackValue(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return "";
		try {
			CompoundTag parent = new CompoundTag();
			// The stack is saved under "Stack" and the compound's SNBT gets the "stack:" prefix.
			// Any failure returns "", which leaves only the plain item id selected.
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

	private List<PickerTab> pickerTabs() {
		// Tabs are built once per target and reused until the target changes. Switching target
		// also rebuilds the Special cache, which filteredPickerItems reads.
		if (cachedPickerTabs != null && cachedPickerTabsTarget == itemPickTarget) return cachedPickerTabs;

		List<PickerTab> tabs = new ArrayList<>();
		List<ResourceLocation> tabIds = new ArrayList<>(BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
		tabIds.sort((a, b) -> compareCreativeTabs(a, b));

		for (ResourceLocation tabId : tabIds) {
			Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
			Component label = creativeTabLabel(tabObj, tabId);
			if (isHiddenCreativeTab(tabId, label)) continue;
			List<ResourceLocation> tabItems = uniqueResourceLocations(creativeTabItems(tabObj));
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

// Only these targets get Special, because setPickedStack stores a full encoded stack just for
// them. A SHOP_ICON pick keeps only the item id, so variants would be lost.
if (itemPickTarget == ItemPickTarget.SERVER_SELL || itemPickTarget == ItemPickTarget.PRICE || itemPickTarget == ItemPickTarget.SERVER_ICON) {
	specialPickerStackCache.clear();
	List<ResourceLocation> specialItems = specialMarketPickerItems();
	if (!specialItems.isEmpty()) {
		tabs.add(0, new PickerTab("marketplayer:special", Component.literal("Special"), Items.ENCHANTED_BOOK.getDefaultInstance(), specialItems, false, false));
	}
}

// The All list drops any id that is not a registered item, so the Special placeholders never
// appear in All. Textures are added after this point and are also left out of All.
List<ResourceLocation> allItems = prioritizeAllTabTradeItems(allPickerItems(tabs));
		// Tabs are inserted at index 0 in reverse, so the final order is Textures (SERVER_ICON
		// only), All, Special, then the creative tabs. Tab index 0 is therefore Textures for
		// SERVER_ICON and All for every other target.
		tabs.add(0, new PickerTab("marketplayer:all", Component.literal("All"), Items.EMERALD.getDefaultInstance(), allItems, true, false));

		if (itemPickTarget == ItemPickTarget.SERVER_ICON) {
			tabs.add(0, new PickerTab("marketplayer:textures", Component.literal("Textures"), Items.PAINTING.getDefaultInstance(), textureResources(), false, true));
		}

		cachedPickerTabsTarget = itemPickTarget;
		cachedPickerTabs = tabs;

		return cachedPickerTabs;
	}



private List<ResourceLocation> specialMarketPickerItems() {
	List<ResourceLocation> result = new ArrayList<>();
	specialPickerStackCache.clear();
	List<ItemStack> stacks = new ArrayList<>();

	for (ResourceLocation tabId : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
		Object tabObj = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
		for (ItemStack stack : creativeTabStackCopies(tabObj)) if (isSpecialPickerStack(stack)) stacks.add(stack.copy());
	}

	// Used when no creative tab yields a matching stack, for example when display items are empty.
	// The plain default stacks then still give the tab something to show.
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
		// Identity is the item id plus the component string, so two books with different
		// enchantments both stay. Duplicates found across several creative tabs are dropped.
		if (!seen.add(identity)) continue;
		// Each distinct stack gets a placeholder id; the real stack is kept in the cache under it
		ResourceLocation fakeId = ResourceLocation.fromNamespaceAndPath("marketplayer", "special_stack_" + index++);
		specialPickerStackCache.put(fakeId, stack.copy());
		result.add(fakeId);
	}

	return result;
}

private List<ItemStack> creativeTabStackCopies(Object tabObj) {
	List<ItemStack> out = new ArrayList<>();
	if (tabObj == null) return out;
	try {
		Object value;
		if (tabObj instanceof CreativeModeTab tab) {
			value = tab.getDisplayItems();
		} else {
			// A tab object that is not a CreativeModeTab is read by reflection. Any exception
			// leaves the list empty.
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

	private ResourceLocation tradePriorityId(String itemId) {
		try {
			String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
			if (id.isBlank()) return null;
			// Bare names get the minecraft namespace, so " Emerald " becomes minecraft:emerald.
			// Null, blank or unparseable ids return null, and isAvailablePickerItem rejects them.
			return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("minecraft", id);
		} catch (Exception ignored) {
			return null;
		}
	}

	private boolean isAvailablePickerItem(ResourceLocation id) {
		if (id == null || isAdminUtilityItem(id) || !BuiltInRegistries.ITEM.containsKey(id)) return false;
		Item item = BuiltInRegistries.ITEM.get(id);
		return item != null && item != Items.AIR && !item.getDefaultInstance().isEmpty();
	}

	private boolean isHiddenCreativeTab(ResourceLocation tabId, Component label) {
		String id = tabId == null ? "" : tabId.toString().toLowerCase(Locale.ROOT);
		String path = tabId == null ? "" : tabId.getPath().toLowerCase(Locale.ROOT);
		String name = label == null ? "" : label.getString().toLowerCase(Locale.ROOT);
		// This is substring matching, so any tab whose id or label contains a listed word is
		// hidden, mod tabs included. "op_block" is checked only in the id and path.
		return id.contains("search") || path.contains("search") || name.contains("search")
				|| id.contains("operator") || path.contains("operator") || name.contains("operator")
				|| id.contains("op_block") || path.contains("op_block") || id.contains("hotbar")
				|| path.contains("hotbar") || name.contains("hotbar") || id.contains("inventory")
				|| path.contains("inventory") || name.contains("inventory") || id.contains("survival")
				|| path.contains("survival") || name.contains("survival") || id.contains("admin")
				|| path.contains("admin") || name.contains("admin");
	}

	private boolean isAdminUtilityItem(ResourceLocation id) {
		// A null id counts as admin, which excludes it everywhere this check filters.
		if (id == null) return true;
		String p = id.getPath().toLowerCase(Locale.ROOT);
		return p.contains("command_block") || p.contains("structure_block") || p.contains("structure_void")
				|| p.contains("jigsaw") || p.contains("barrier") || p.contains("debug_stick")
				|| p.equals("light");
	}

	private List<ResourceLocation> filteredPickerItems() {
		List<PickerTab> tabs = pickerTabs();
		if (tabs.isEmpty()) return new ArrayList<>();
		String q = itemPickerSearchBox == null ? "" : itemPickerSearchBox.getValue().toLowerCase(Locale.ROOT).trim();
		// A non-blank query always searches the union of all tabs, so the selection jumps to tab 0
		// and resets paging and scroll.
		if (!q.isBlank() && itemPickTab != 0) {
			itemPickTab = 0;
			itemPickTabPage = 0;
			itemPickScroll = 0;
		}
		// The key covers target, tab and query only. openItemPicker clears it so a reopened picker
		// never returns a stale list.
		String cacheKey = itemPickTarget + "|" + itemPickTab + "|" + q;
		if (cacheKey.equals(cachedFilteredItemsKey)) return cachedFilteredItems;

		List<ResourceLocation> result = new ArrayList<>();
		PickerTab tab = activePickerTab(tabs);
		List<ResourceLocation> sourceItems = q.isBlank() ? tab.items() : allPickerItems(tabs);
		String namespaceQuery = "";
		String itemQuery = q;
		// Splits "@ns rest" into a namespace part and a name part. "@minecraft stone" becomes
		// namespace "minecraft" and name "stone". "@mine" filters by namespace alone.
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
		for (ResourceLocation id : sourceItems) {
			ItemStack specialStack = specialPickerStackCache.get(id);
			ResourceLocation realId = id;
			// A Special entry is matched by its real item id and hover name, not by its
			// placeholder id. Searching "enchanted" or "@minecraft" therefore finds it.
			if (specialStack != null && !specialStack.isEmpty()) {
				ResourceLocation stackId = BuiltInRegistries.ITEM.getKey(specialStack.getItem());
				if (stackId != null) realId = stackId;
			}
			String namespace = realId.getNamespace().toLowerCase(Locale.ROOT);
			String full = realId.toString().toLowerCase(Locale.ROOT);
			String clean = cleanItemPath(realId.getPath()).toLowerCase(Locale.ROOT);
			String label = clean;
			// Texture locations have no item stack, so their cleaned path serves as the label.
			// Special stacks skip the admin check.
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

	private PickerTab activePickerTab(List<PickerTab> tabs) {
		// With no tabs an empty placeholder tab is returned. Otherwise the stored index is
		// clamped, so a stale index picks the last tab.
		if (tabs == null || tabs.isEmpty()) return new PickerTab("empty", Component.literal(""), ItemStack.EMPTY, List.of(), false, false);
		return tabs.get(clamp(itemPickTab, 0, tabs.size() - 1));
	}

	private Component creativeTabLabel(Object tabObj, ResourceLocation fallback) {
		if (tabObj instanceof CreativeModeTab tab) return tab.getDisplayName();
		try {
			Object value = tabObj.getClass().getMethod("getDisplayName").invoke(tabObj);
			if (value instanceof Component component) return component;
		} catch (Exception ignored) {}
		// A null or unreadable tab object ends up here through the caught exception and is
		// labelled with its cleaned registry path.
		return Component.literal(cleanItemPath(fallback.getPath()));
	}

	private ItemStack creativeTabIcon(Object tabObj) {
		if (tabObj instanceof CreativeModeTab tab) {
			ItemStack stack = tab.getIconItem();
			if (stack != null && !stack.isEmpty()) return stack.copy();
		}
		try {
			Object value = tabObj.getClass().getMethod("getIconItem").invoke(tabObj);
			if (value instanceof ItemStack stack && !stack.isEmpty()) return stack.copy();
		} catch (Exception ignored) {}
		// A chest is the icon whenever the tab has none.
		return Items.CHEST.getDefaultInstance();
	}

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

	private void addCreativeStacks(List<ResourceLocation> result, Iterable<?> stacks) {
		if (stacks == null) return;
		for (Object obj : stacks) {
			if (!(obj instanceof ItemStack stack) || stack.isEmpty()) continue;
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			// Entries are deduplicated by item id, so every enchanted book or potion variant
			// collapses into one entry here. The Special tab keeps them apart by full stack
			// instead.
			if (id == null || stack.getItem() == Items.AIR || result.contains(id)) continue;
			result.add(id);
		}
	}

	}
