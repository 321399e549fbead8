/*
 * Stores and reads the reward setup of three container items (gift, ticket, bundle) in each item's
 * custom data component. typeOf picks the container kind from the item itself. applyConfig checks
 * the name and rewards, turns the rewards into a tag list through rewardsToTag, and writes the
 * name, skin, a fresh config id and the list back to the stack. The readers (isConfigured,
 * configuredName, skin, rewardsFromStack) work on a copy from customTag and fall back to defaults.
 * Rewards pass back and forth through GiftReward.save and rewardFromTag, and an optional
 * HolderLookup.Provider lets full stack data travel through MarketNbtUtil.
 */
package net.mcreator.marketplayer.gift;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.marketplayer.init.MarketplayerModItems;
import net.mcreator.marketplayer.market.MarketNbtUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public class GiftRewardData {
	public static final String TAG_CONFIGURED = "MPGiftConfigured";
	public static final String TAG_NAME = "MPGiftName";
	public static final String TAG_SKIN = "MPGiftSkin";
	public static final String TAG_CONFIG_ID = "MPGiftConfigId";
	public static final String TAG_REWARDS = "MPGiftRewards";

	public static final String DEFAULT_NAME = "Empty Gift";
	public static final String DEFAULT_TICKET_NAME = "Empty Ticket";
	public static final String DEFAULT_BUNDLE_NAME = "Empty Bundle";

	/**
	 * Skin numbers run from MIN_SKIN up to each container's own cap, and skin() and applyConfig
	 * clamp into that range, so a gift allows 1 to 13 and a ticket or bundle allows 1 to 5.
	 */
	public static final int MIN_SKIN = 1;
	public static final int MAX_SKIN = 13;
	public static final int MAX_TICKET_SKIN = 5;
	public static final int MAX_BUNDLE_SKIN = 5;

	/**
	 * Each constant bundles the default name that isValidName rejects, the skin cap used when
	 * clamping, and the colour that applyConfig gives the custom name.
	 */
	public enum RewardContainerType {
		GIFT("Gift", DEFAULT_NAME, "gift", MAX_SKIN, ChatFormatting.LIGHT_PURPLE),
		TICKET("Ticket", DEFAULT_TICKET_NAME, "tic", MAX_TICKET_SKIN, ChatFormatting.AQUA),
		BUNDLE("Bundle", DEFAULT_BUNDLE_NAME, "bun", MAX_BUNDLE_SKIN, ChatFormatting.GOLD);

		private final String label;
		private final String defaultName;
		private final String skinPrefix;
		private final int maxSkin;
		private final ChatFormatting nameColor;

		RewardContainerType(String label, String defaultName, String skinPrefix, int maxSkin, ChatFormatting nameColor) {
			this.label = label;
			this.defaultName = defaultName;
			this.skinPrefix = skinPrefix;
			this.maxSkin = maxSkin;
			this.nameColor = nameColor;
		}

		public String label() {
			return label;
		}

		public String defaultName() {
			return defaultName;
		}

		public String skinPrefix() {
			return skinPrefix;
		}

		public int maxSkin() {
			return maxSkin;
		}

		public ChatFormatting nameColor() {
			return nameColor;
		}
	}

	/**
	 * itemId may be null when only stackTag carries the item, and an empty stackTag means a plain
	 * item with no extra stack data; count and chance are kept as given, and save floors them at
	 * 1.
	 */
	public record GiftReward(ResourceLocation itemId, int count, int chance, CompoundTag stackTag) {
		public GiftReward(ResourceLocation itemId, int count, int chance) {
			this(itemId, count, chance, new CompoundTag());
		}

		/**
		 * Item is written only for a non-null id and Stack only when non-empty, so a reward with
		 * count 0 saves as Count 1.
		 */
		public CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			if (itemId != null)
				tag.putString("Item", itemId.toString());
			tag.putInt("Count", Math.max(1, count));
			tag.putInt("Chance", Math.max(1, chance));
			if (stackTag != null && !stackTag.isEmpty())
				tag.put("Stack", stackTag.copy());
			return tag;
		}

		/**
		 * With a provider and no stored stack data, the stack is rebuilt from the id and stored
		 * under Stack; the temporary parent compound exists because MarketNbtUtil saves under a
		 * key, and Stack is copied only if the helper actually wrote it.
		 */
		public CompoundTag save(HolderLookup.Provider provider) {
			CompoundTag tag = save();
			if ((stackTag == null || stackTag.isEmpty()) && provider != null) {
				ItemStack stack = stack(provider);
				if (!stack.isEmpty()) {
					CompoundTag parent = new CompoundTag();
					MarketNbtUtil.saveStack(parent, "Stack", stack, provider);
					if (parent.contains("Stack"))
						tag.put("Stack", parent.getCompound("Stack"));
				}
			}
			return tag;
		}

		public ItemStack stack() {
			return stack(null);
		}

		/**
		 * Prefers the full stack from stackTag when a provider is present, forcing its count to
		 * the reward's count (at least 1); without a provider, or if that load comes back empty,
		 * it builds a plain stack of the registry item, and an unknown id or air gives EMPTY.
		 */
		public ItemStack stack(HolderLookup.Provider provider) {
			if (stackTag != null && !stackTag.isEmpty() && provider != null) {
				CompoundTag parent = new CompoundTag();
				parent.put("Stack", stackTag.copy());
				ItemStack loaded = MarketNbtUtil.loadStack(parent, "Stack", provider);
				if (!loaded.isEmpty()) {
					loaded.setCount(Math.max(1, count));
					return loaded;
				}
			}
			if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId))
				return ItemStack.EMPTY;
			Item item = BuiltInRegistries.ITEM.get(itemId);
			if (item == null || item == Items.AIR)
				return ItemStack.EMPTY;
			return new ItemStack(item, Math.max(1, count));
		}
	}

	/**
	 * These compare the exact item, so each of the three items serves both as the blank and as the
	 * configured container; only the custom data tells the two apart.
	 */
	public static boolean isEmptyGiftItem(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getItem() == MarketplayerModItems.EMPTY_GIFT.get();
	}

	public static boolean isEmptyTicketItem(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getItem() == MarketplayerModItems.EMPTY_TICKET.get();
	}

	public static boolean isEmptyBundleItem(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getItem() == MarketplayerModItems.EMPTY_BUNDLE.get();
	}

	public static boolean isRewardContainerItem(ItemStack stack) {
		return typeOf(stack) != null;
	}

	/**
	 * Checked in a fixed order, and null for any other item, which makes defaultNameForStack and
	 * maxSkinForStack fall back to the gift values.
	 */
	public static RewardContainerType typeOf(ItemStack stack) {
		if (isEmptyGiftItem(stack))
			return RewardContainerType.GIFT;
		if (isEmptyTicketItem(stack))
			return RewardContainerType.TICKET;
		if (isEmptyBundleItem(stack))
			return RewardContainerType.BUNDLE;
		return null;
	}

	/**
	 * Needs the container item, the flag and at least one reward that parses without a provider,
	 * so a stack whose rewards carry only Stack data and no known Item id reads as not configured
	 * even with the flag set.
	 */
	public static boolean isConfigured(ItemStack stack) {
		return isRewardContainerItem(stack) && customTag(stack).getBoolean(TAG_CONFIGURED) && !rewardsFromStack(stack).isEmpty();
	}

	public static boolean isConfiguredGift(ItemStack stack) {
		return isEmptyGiftItem(stack) && isConfigured(stack);
	}

	public static boolean isConfiguredTicket(ItemStack stack) {
		return isEmptyTicketItem(stack) && isConfigured(stack);
	}

	public static boolean isConfiguredBundle(ItemStack stack) {
		return isEmptyBundleItem(stack) && isConfigured(stack);
	}

	/**
	 * Hands back a copy, so edits stick only when written back with stack.set as applyConfig does;
	 * a missing stack or missing data gives an empty compound, so getters read false, 0 or an
	 * empty string.
	 */
	public static CompoundTag customTag(ItemStack stack) {
		if (stack == null || stack.isEmpty() || !stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA))
			return new CompoundTag();
		CustomData data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
		return data == null ? new CompoundTag() : data.copyTag();
	}

	public static String configuredName(ItemStack stack) {
		CompoundTag tag = customTag(stack);
		String name = tag.getString(TAG_NAME);
		String fallback = defaultNameForStack(stack);
		return name == null || name.isBlank() ? fallback : name;
	}

	public static String defaultNameForStack(ItemStack stack) {
		RewardContainerType type = typeOf(stack);
		return type == null ? DEFAULT_NAME : type.defaultName();
	}

	public static int maxSkinForStack(ItemStack stack) {
		RewardContainerType type = typeOf(stack);
		return type == null ? MAX_SKIN : type.maxSkin();
	}

	/**
	 * A missing, zero or negative skin reads as 1, and one above the cap is clamped, for example a
	 * stored 9 on a ticket reads as 5.
	 */
	public static int skin(ItemStack stack) {
		int skin = customTag(stack).getInt(TAG_SKIN);
		return clamp(skin <= 0 ? MIN_SKIN : skin, MIN_SKIN, maxSkinForStack(stack));
	}

	public static String configId(ItemStack stack) {
		return customTag(stack).getString(TAG_CONFIG_ID);
	}

	public static List<GiftReward> rewardsFromStack(ItemStack stack) {
		// Only compound entries are selected; a list holding any other element type reads as empty.
		return rewardsFromTag(customTag(stack).getList(TAG_REWARDS, Tag.TAG_COMPOUND));
	}

	public static List<GiftReward> rewardsFromStack(ItemStack stack, HolderLookup.Provider provider) {
		return rewardsFromTag(customTag(stack).getList(TAG_REWARDS, Tag.TAG_COMPOUND), provider);
	}

	public static List<GiftReward> rewardsFromTag(ListTag list) {
		return rewardsFromTag(list, null);
	}

	/**
	 * Entries that fail to parse are dropped without notice, so the result keeps list order but
	 * can be shorter than the list.
	 */
	public static List<GiftReward> rewardsFromTag(ListTag list, HolderLookup.Provider provider) {
		List<GiftReward> out = new ArrayList<>();
		if (list == null)
			return out;
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			GiftReward reward = rewardFromTag(tag, provider);
			if (reward != null)
				out.add(reward);
		}
		return out;
	}

	public static GiftReward rewardFromTag(CompoundTag tag) {
		return rewardFromTag(tag, null);
	}

	/**
	 * An Item string that ResourceLocation.parse rejects throws, and the catch turns that into
	 * null, as it does for any other failure while reading.
	 */
	public static GiftReward rewardFromTag(CompoundTag tag, HolderLookup.Provider provider) {
		if (tag == null)
			return null;
		try {
			ResourceLocation id = null;
			if (!tag.getString("Item").isBlank())
				id = ResourceLocation.parse(tag.getString("Item"));
			CompoundTag stackTag = tag.contains("Stack") ? tag.getCompound("Stack") : new CompoundTag();
			// Fall back to the item of the stored stack when the id is missing or unknown
			if ((id == null || !BuiltInRegistries.ITEM.containsKey(id)) && !stackTag.isEmpty() && provider != null) {
				CompoundTag parent = new CompoundTag();
				parent.put("Stack", stackTag.copy());
				ItemStack loaded = MarketNbtUtil.loadStack(parent, "Stack", provider);
				if (!loaded.isEmpty())
					id = BuiltInRegistries.ITEM.getKey(loaded.getItem());
			}
			// After the fallback a reward still needs a registered, non-air item, otherwise it is
			// discarded.
			if (id == null || !BuiltInRegistries.ITEM.containsKey(id))
				return null;
			Item item = BuiltInRegistries.ITEM.get(id);
			if (item == Items.AIR)
				return null;
			// A missing Count reads as 0 and becomes 1; a stored 5000 becomes 999, and Chance is
			// held to 1 through 1,000,000 the same way.
			int count = clamp(tag.getInt("Count"), 1, 999);
			int chance = clamp(tag.getInt("Chance"), 1, 1_000_000);
			return new GiftReward(id, count, chance, stackTag.isEmpty() ? new CompoundTag() : stackTag.copy());
		} catch (Exception ignored) {
			return null;
		}
	}

	public static ListTag rewardsToTag(List<GiftReward> rewards) {
		return rewardsToTag(rewards, null);
	}

	/**
	 * Skips null rewards and any whose stack cannot be built, so only resolvable items are saved;
	 * the same provider decides both the check and which save runs, so with a provider each entry
	 * also carries full stack data.
	 */
	public static ListTag rewardsToTag(List<GiftReward> rewards, HolderLookup.Provider provider) {
		ListTag list = new ListTag();
		if (rewards == null)
			return list;
		for (GiftReward reward : rewards) {
			if (reward == null)
				continue;
			ItemStack stack = provider != null ? reward.stack(provider) : reward.stack();
			if (stack.isEmpty())
				continue;
			list.add(provider != null ? reward.save(provider) : reward.save());
		}
		return list;
	}

	public static boolean isValidGiftName(String name) {
		return isValidName(name, RewardContainerType.GIFT);
	}

	/**
	 * Trims and compares without case, so " empty gift " is rejected for GIFT while "Empty Ticket"
	 * is accepted for it; a null type checks against the gift default.
	 */
	public static boolean isValidName(String name, RewardContainerType type) {
		if (name == null)
			return false;
		String normalized = name.trim();
		String defaultName = type == null ? DEFAULT_NAME : type.defaultName();
		return !normalized.isBlank() && !normalized.equalsIgnoreCase(defaultName);
	}

	public static void applyConfig(ItemStack stack, String name, int skin, List<GiftReward> rewards) {
		applyConfig(stack, name, skin, rewards, null);
	}

	/**
	 * Returns without touching the stack if it is no container, the name is invalid or no reward
	 * can be saved, and callers get no signal either way; it builds on the existing custom data,
	 * so unrelated keys survive.
	 */
	public static void applyConfig(ItemStack stack, String name, int skin, List<GiftReward> rewards, HolderLookup.Provider provider) {
		RewardContainerType type = typeOf(stack);
		if (type == null)
			return;
		String finalName = name == null ? "" : name.trim();
		if (!isValidName(finalName, type))
			return;
		ListTag rewardTag = rewardsToTag(rewards, provider);
		if (rewardTag.isEmpty())
			return;
		// For example, skin 0 becomes 1 and skin 20 on a bundle becomes 5.
		int finalSkin = clamp(skin, MIN_SKIN, type.maxSkin());
		CompoundTag tag = customTag(stack);
		tag.putBoolean(TAG_CONFIGURED, true);
		tag.putString(TAG_NAME, finalName);
		tag.putInt(TAG_SKIN, finalSkin);
		// A new random id on every call lets sameConfig tell apart two setups even when their
		// contents match.
		tag.putString(TAG_CONFIG_ID, UUID.randomUUID().toString());
		tag.putString("MPGiftType", type.name().toLowerCase(Locale.ROOT));
		tag.put(TAG_REWARDS, rewardTag);
		// Writing back is required because customTag returned a copy.
		stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, CustomData.of(tag));
		stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
				Component.literal(finalName).withStyle(style -> style.withItalic(false).withColor(type.nameColor())));
		// Any failure setting model data is ignored, so the name and custom data set above still
		// stand.
		try {
			stack.set(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA, new net.minecraft.world.item.component.CustomModelData(finalSkin));
		} catch (Throwable ignored) {
		}
	}

	/**
	 * A null or blank id never matches, and a stack that is not configured never matches either.
	 */
	public static boolean sameConfig(ItemStack stack, String configId) {
		return configId != null && !configId.isBlank() && isConfigured(stack) && configId.equals(configId(stack));
	}

	/**
	 * Uses the hover name of the item's default stack; unregistered ids and air give "Unknown",
	 * and a blank hover name falls back to the id string.
	 */
	public static String niceItemName(ResourceLocation id) {
		if (id == null || !BuiltInRegistries.ITEM.containsKey(id))
			return "Unknown";
		Item item = BuiltInRegistries.ITEM.get(id);
		if (item == null || item == Items.AIR)
			return "Unknown";
		String name = item.getDefaultInstance().getHoverName().getString();
		return name == null || name.isBlank() ? id.toString() : name;
	}

	/**
	 * Underscores become spaces and words are title-cased, and the namespace is dropped only for
	 * minecraft, so minecraft:diamond_sword gives "Diamond Sword" and examplemod:iron_plate gives
	 * "examplemod:Iron Plate".
	 */
	public static String cleanPath(ResourceLocation id) {
		if (id == null)
			return "";
		String path = id.getPath().replace('_', ' ');
		if (id.getNamespace().equals("minecraft"))
			return title(path);
		return id.getNamespace() + ":" + title(path);
	}

	/**
	 * Lowercases first, then capitalises each word, skipping the empty pieces that repeated spaces
	 * leave, so "GOLDEN  apple" gives "Golden Apple".
	 */
	private static String title(String text) {
		String[] parts = text.toLowerCase(Locale.ROOT).split(" ");
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank())
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		return sb.toString();
	}

	/**
	 * If min exceeds max the result is min, because the outer max wins.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
