package net.mcreator.marketplayer.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.LostSagaPesoCompat;
import net.mcreator.marketplayer.market.MarketInventoryUtil;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
	private record ItemSuggestion(String id, String label) {
	}

	private final Player entity;
	private EditBox sellAmountBox;
	private EditBox priceItemBox;
	private EditBox priceAmountBox;
	private EditBox stockBox;
	/**
	 * -1 means no inventory slot is selected.
	 */
	private int selectedInventorySlot = -1;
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
		// Zero or negative chances still weigh 1, so every listed reward has a share and the
		// percentages add to about 100.
		for (GiftRewardData.GiftReward reward : rewards)
			totalChance += Math.max(1, reward.chance());
		for (int i = 0; i < rewards.size(); i++) {
			GiftRewardData.GiftReward reward = rewards.get(i);
			ItemStack rewardStack = rewardStackForInfo(reward);
			String name = rewardStack.isEmpty() ? GiftRewardData.niceItemName(reward.itemId()) : rewardStack.getHoverName().getString();
			String prefix = (i + 1) + ". " + Math.max(1, reward.count()) + "x " + name;
			if (type == GiftRewardData.RewardContainerType.GIFT)
				prefix += " - " + chancePercentText(reward.chance(), totalChance);
			lines.add(prefix);
		}
		return lines;
	}

	private HolderLookup.Provider registryAccessForRewardInfo() {
		// This is null before a level is loaded. rewardStackForInfo then uses the stack overload
		// that takes no registry.
		return minecraft != null && minecraft.level != null ? minecraft.level.registryAccess() : null;
	}

	private ItemStack rewardStackForInfo(GiftRewardData.GiftReward reward) {
		if (reward == null)
			return ItemStack.EMPTY;
		HolderLookup.Provider provider = registryAccessForRewardInfo();
		return provider == null ? reward.stack() : reward.stack(provider);
	}

	private String chancePercentText(int chance, int totalChance) {
		if (totalChance <= 0)
			return "0%";
		// Each weight counts as at least 1, matching how rewardInfoLines sums totalChance. For
		// example, chances 1 and 3 give 25% and 75%, and three chances of 1 give 33.33% each.
		double pct = Math.max(1, chance) * 100.0D / (double) totalChance;
		// Near-whole values print without decimals, so 25.001 shows as "25%" rather than "25.00%".
		if (Math.abs(pct - Math.rint(pct)) < 0.005D)
			return String.format(Locale.ROOT, "%.0f%%", pct);
		return String.format(Locale.ROOT, "%.2f%%", pct);
	}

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
		// In-stock listings come first and sold-out ones (stock zero or below) go last; each group
		// keeps the cache's order.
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

	private String localBuyDenyReason(MarketListing listing) {
		if (listing == null)
			return "Not Enough resource!";
		if (isOwnPlayerListing(listing))
			return "Can't buy your own listing";
		if (listing.stock <= 0)
			return "Out of stock";
		// This prefers the live client player and falls back to the player the screen was opened
		// with.
		Player p = Minecraft.getInstance().player != null ? Minecraft.getInstance().player : this.entity;
		if (p == null)
			return "Not Enough resource!";
		if (listing.priceStack == null || listing.priceStack.isEmpty())
			return "Not Enough resource!";
		// A price count below 1 is treated as 1.
		int need = Math.max(1, listing.priceStack.getCount());
		// Peso prices are counted by the compat's spendable total, not by matching item stacks.
		int have = LostSagaPesoCompat.isPesoStack(listing.priceStack) ? LostSagaPesoCompat.countClientSpendablePeso(p) : MarketInventoryUtil.countMatching(p, listing.priceStack);
		// An empty string means the purchase is allowed.
		return have < need ? "Not Enough resource!" : "";
	}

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
		int phase = (int) ((System.currentTimeMillis() / 55L) % cycle);
		if (phase < hold)
			return 0;
		if (phase < hold + overflow)
			return phase - hold;
		if (phase < hold + overflow + hold)
			return overflow;
		return overflow - (phase - hold - overflow - hold);
	}

	private String clippedTextByPixelOffset(String text, int maxWidth, int pixelOffset) {
		if (text == null || text.isEmpty())
			return "";
		int start = 0;
		// This skips every character whose right edge is at or before the pixel offset. It stops
		// at the last character, so the tail is never empty.
		while (start < text.length() - 1 && this.font.width(text.substring(0, start + 1)) <= pixelOffset) {
			start++;
		}
		String tail = text.substring(start);
		String clipped = this.font.plainSubstrByWidth(tail, maxWidth);
		// A blank tail, such as trailing spaces, would make the text look vanished, so the head of
		// the text is shown instead.
		if (!clipped.isBlank())
			return clipped;
		return this.font.plainSubstrByWidth(text, maxWidth);
	}

	private List<ItemSuggestion> findItemSuggestions(String text, int limit) {
		List<ItemSuggestion> result = new ArrayList<>();
		String q = text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
		// Queries shorter than 2 characters return nothing, to avoid flooding the list from the
		// full registry scan.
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
			// Names and paths must start with the query, but the full id only has to contain it
			// anywhere. Results follow registry order, up to the limit.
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

	private String resolveClientItemId(String itemText) {
		if (itemText == null || itemText.isBlank())
			return null;
		String raw = itemText.trim();
		try {
			// A value without a namespace is taken as "minecraft" and normalised, so "Oak Planks"
			// becomes minecraft:oak_planks. Parse errors fall through to the name search below.
			ResourceLocation direct = raw.contains(":") ? ResourceLocation.parse(raw) : ResourceLocation.fromNamespaceAndPath("minecraft", raw.toLowerCase(Locale.ROOT).replace(' ', '_'));
			if (BuiltInRegistries.ITEM.containsKey(direct))
				return direct.toString();
		} catch (Exception ignored) {
		}
		// The fallback does a case-insensitive exact match against display names and cleaned
		// paths. The first registry entry to match wins, and it scans the whole registry on every
		// call.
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
			// This turns "oak_planks" into "Oak Planks". Empty pieces from repeated underscores
			// are skipped.
			b.append(Character.toUpperCase(part.charAt(0))).append(part.length() > 1 ? part.substring(1) : "");
		}
		return b.toString();
	}

	private String selectedInventoryDisplayName() {
		ItemStack selected = getSelectedInventoryTemplate();
		return selected.isEmpty() ? "" : selected.getHoverName().getString();
	}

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

	private boolean clickEditBox(EditBox target, double mouseX, double mouseY, int button, EditBox... boxes) {
		// The hit area is always 18 px tall, whatever the box's real height.
		if (target == null || !isHover(mouseX, mouseY, target.getX(), target.getY(), target.getWidth(), 18))
			return false;
		for (EditBox box : boxes) {
			if (box != null && box != target)
				box.setFocused(false);
		}
		target.mouseClicked(mouseX, mouseY, button);
		target.setFocused(true);
		// Clearing a "0" on click lets the user type a new number straight away.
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

	private void drawPlaceholder(GuiGraphics g, EditBox box, String text) {
		// The hint shows only while the box is unfocused and blank.
		if (box == null || box.isFocused() || !box.getValue().isBlank())
			return;
		g.drawString(this.font, text, box.getX() + 4, box.getY() + 5, 0xFF8A8A8A, false);
	}

	private void drawTextField(GuiGraphics g, int x, int y, int w, int h, String text) {
		drawClassicTextBox(g, x, y, w, h);
		g.drawString(this.font, this.font.plainSubstrByWidth(text == null ? "" : text, w - 8), x + 4, y + 5, 0xFFFFFF, false);
	}

	private boolean sendCharToNumberBoxes(char c, int modifiers, EditBox... boxes) {
		for (EditBox box : boxes) {
			if (box == null || !box.isFocused())
				continue;
			// Non-digits are consumed so they reach no other handler. Only the first focused box
			// receives the character.
			if (!Character.isDigit(c))
				return true;
			// A lone "0" is replaced rather than appended to, so typing 5 gives "5", not "05".
			if ("0".equals(box.getValue()))
				box.setValue("");
			return box.charTyped(c, modifiers);
		}
		return false;
	}

	private String encodeServerListing(String priceId, String command, String displayName, String iconValue, String sellStackValue, String priceStackValue) {
		// Fields are joined with the unit separator character and identified only by position, so
		// the order must not change.
		return safeField(priceId) + "\u001f" + safeField(command) + "\u001f" + safeField(displayName) + "\u001f" + safeField(iconValue) + "\u001f" + safeField(sellStackValue) + "\u001f" + safeField(priceStackValue);
	}

	private String safeField(String value) {
		// Stripping the separator from each field keeps the count at six fields however the text
		// reads. Null becomes an empty field.
		return value == null ? "" : value.replace('\u001f', ' ').trim();
	}

	private String listingDisplayName(MarketListing listing) {
		if (listing != null && listing.displayName != null && !listing.displayName.isBlank())
			return listing.displayName;
		// A custom display name takes precedence over the sold stack's hover name.
		return listing == null || listing.sellStack.isEmpty() ? "" : listing.sellStack.getHoverName().getString();
	}

	private ItemStack stackFromIconValue(String iconValue) {
		// Texture icons resolve to no stack here because renderListingIcon draws them directly. An
		// "item:" prefix is optional.
		if (iconValue == null || iconValue.isBlank() || iconValue.startsWith("texture:"))
			return ItemStack.EMPTY;
		String raw = iconValue.startsWith("item:") ? iconValue.substring("item:".length()) : iconValue;
		return stackFromItemValue(raw);
	}

	private void renderListingIcon(GuiGraphics g, MarketListing listing, int x, int y, float scale) {
		if (listing != null && listing.iconValue != null && listing.iconValue.startsWith("texture:")) {
			renderLargeTexture(g, listing.iconValue.substring("texture:".length()), x, y, scale);
			// The count is drawn at the bottom-right corner of the scaled 16 px icon.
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

	private List<ResourceLocation> textureResources() {
		List<ResourceLocation> result = new ArrayList<>();
		try {
			Map<ResourceLocation, Resource> resources = Minecraft.getInstance().getResourceManager().listResources("textures", id -> id.getPath().endsWith(".png"));
			result.addAll(resources.keySet());
			// Sorting by namespace then path, ignoring case, keeps the texture list in the same
			// order on every call.
			result.sort((a, b) -> {
				int ns = a.getNamespace().compareToIgnoreCase(b.getNamespace());
				return ns != 0 ? ns : a.getPath().compareToIgnoreCase(b.getPath());
			});
		} catch (Exception ignored) {
		}
		return result;
	}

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
			// Z 80 lifts the texture above other GUI layers drawn at the default depth.
			g.pose().translate(x, y, 80.0F);
			g.pose().scale(scale, scale, 1.0F);
			g.blit(tex, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
			g.pose().popPose();
		} catch (Exception ignored) {
		}
	}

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

	private int shopRowH() {
		// 46 px of height is reserved and the rest is split into rows of at least 24 px. For
		// example, imageHeight 180 gives 134 px, which is 5 rows of 26 px.
		int rows = Math.max(1, (this.imageHeight - 24 - 22) / 24);
		int available = Math.max(24, this.imageHeight - 24 - 22);
		return Math.max(24, available / rows);
	}

	private int getVisibleShopRows() {
		// This must use the same formula as the row count in shopRowH, or rows and row heights
		// would disagree.
		return Math.max(1, (this.imageHeight - 24 - 22) / 24);
	}

	/**
	 * Values up to zero are returned as parsed, not replaced by the fallback, so callers must
	 * reject them. Parsing as a long lets "3000000000" clamp to Integer.MAX_VALUE instead of
	 * failing. Null or non-numeric text gives the fallback.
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

	private boolean isHover(double mouseX, double mouseY, int x, int y, int w, int h) {
		return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
	}

	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
