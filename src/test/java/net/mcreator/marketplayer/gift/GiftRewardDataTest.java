/*
 * Tests GiftRewardData's rules on item stacks: which names a container type accepts, how skins are
 * clamped, how rewards are read from NBT, and when a stack counts as configured. Before each test
 * a TestGame starts on a temporary world, and only then are stacks of the mod's items built. Most
 * checks build a stack, write a configuration with applyConfig or write raw custom data parsed
 * from SNBT, then read it back through the getters. The helper configuredSkin also checks that the
 * stored skin and the item's model data agree.
 */
package net.mcreator.marketplayer.gift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.gift.GiftRewardData.GiftReward;
import net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType;
import net.mcreator.marketplayer.init.MarketplayerModItems;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GiftRewardDataTest {
	private static final ResourceLocation DIAMOND = ResourceLocation.parse("minecraft:diamond");
	/**
	 * One diamond at count 1 and chance 1 loads, so applyConfig only refuses it when the name is
	 * refused.
	 */
	private static final List<GiftReward> ONE_DIAMOND = List.of(new GiftReward(DIAMOND, 1, 1));

	@TempDir
	Path world;

	@BeforeEach
	void loadMods() {
		TestGame.start(world);
	}

	@Test
	void nameMustDifferFromTheTypesOwnDefaultIgnoringCaseAndSpaces() {
		// Null, empty and blank names are refused, and the type's own default name is refused
		// after trimming and ignoring case.
		for (String refused : new String[] { null, "", "   ", "Empty Gift", "empty gift", "  EMPTY GIFT " })
			assertFalse(GiftRewardData.isValidName(refused, RewardContainerType.GIFT), String.valueOf(refused));
		assertFalse(GiftRewardData.isValidName("empty ticket", RewardContainerType.TICKET));
		assertFalse(GiftRewardData.isValidName("Empty Bundle", RewardContainerType.BUNDLE));
		// Another type's default name is an ordinary name.
		assertTrue(GiftRewardData.isValidName("Empty Gift", RewardContainerType.TICKET));
		assertTrue(GiftRewardData.isValidName("Lucky Box", RewardContainerType.GIFT));

		// applyConfig leaves the stack untouched for a refused name and stores a valid one trimmed.
		ItemStack ticket = stack(MarketplayerModItems.EMPTY_TICKET.get());
		// The refused name writes nothing, so the ticket stays unconfigured.
		GiftRewardData.applyConfig(ticket, " EMPTY TICKET ", 1, ONE_DIAMOND);
		assertFalse(GiftRewardData.isConfigured(ticket));
		GiftRewardData.applyConfig(ticket, "  Pick One ", 1, ONE_DIAMOND);
		assertEquals("Pick One", GiftRewardData.configuredName(ticket));
		// The stored name is also the name the stack shows.
		assertEquals("Pick One", ticket.getHoverName().getString());
	}

	@Test
	void skinIsClampedToTheTypesRange() {
		// A gift takes skins 1 to 13: 99 becomes 13 and 0 becomes 1.
		assertEquals(13, configuredSkin(MarketplayerModItems.EMPTY_GIFT.get(), 99));
		assertEquals(1, configuredSkin(MarketplayerModItems.EMPTY_GIFT.get(), 0));
		// Tickets and bundles top out at 5; a bundle's 4 is inside the range and stays.
		assertEquals(5, configuredSkin(MarketplayerModItems.EMPTY_TICKET.get(), 9));
		assertEquals(5, configuredSkin(MarketplayerModItems.EMPTY_BUNDLE.get(), 6));
		assertEquals(4, configuredSkin(MarketplayerModItems.EMPTY_BUNDLE.get(), 4));

		// Read back from stored data: a missing skin is 1, a stored one beyond the type's range is cut.
		ItemStack ticket = stack(MarketplayerModItems.EMPTY_TICKET.get());
		assertEquals(1, GiftRewardData.skin(ticket));
		// Only a skin is stored, with no configuration, and reading it still cuts 9 down to 5.
		ticket.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag("{MPGiftSkin:9}")));
		assertEquals(5, GiftRewardData.skin(ticket));
	}

	@Test
	void rewardParsingDefaultsClampsAndDropsUnknownItems() {
		// With no Count or Chance stored, both default to 1.
		GiftReward bare = GiftRewardData.rewardFromTag(tag("{Item:\"minecraft:diamond\"}"));
		assertEquals(List.of(DIAMOND, 1, 1), List.of(bare.itemId(), bare.count(), bare.chance()));
		// Count is capped at 999 and Chance at 1_000_000.
		GiftReward big = GiftRewardData.rewardFromTag(tag("{Item:\"minecraft:diamond\",Count:5000,Chance:2000000}"));
		assertEquals(List.of(999, 1_000_000), List.of(big.count(), big.chance()));
		// Count -4 and Chance 0 are both raised to 1, so no reward ever weighs 0.
		GiftReward negative = GiftRewardData.rewardFromTag(tag("{Item:\"minecraft:diamond\",Count:-4,Chance:0}"));
		assertEquals(List.of(1, 1), List.of(negative.count(), negative.chance()));

		// An unknown id, air and a string that does not parse as an id each give null.
		assertNull(GiftRewardData.rewardFromTag(tag("{Item:\"minecraft:no_such_item\",Count:2}")));
		assertNull(GiftRewardData.rewardFromTag(tag("{Item:\"minecraft:air\"}")));
		assertNull(GiftRewardData.rewardFromTag(tag("{Item:\"Not An Id\"}")));
		ListTag list = new ListTag();
		list.add(tag("{Item:\"minecraft:no_such_item\"}"));
		list.add(tag("{Item:\"minecraft:emerald\",Count:3}"));
		// The list parser skips the unreadable entry and keeps the rest instead of failing as a
		// whole.
		List<GiftReward> parsed = GiftRewardData.rewardsFromTag(list);
		assertEquals(1, parsed.size());
		assertEquals("minecraft:emerald", parsed.get(0).itemId().toString());

		// An unknown or missing id falls back to the stored stack's item, when registries are given.
		CompoundTag withStack = tag("{Item:\"minecraft:no_such_item\",Count:2,Stack:{id:\"minecraft:emerald\",count:1}}");
		// Without registries the stored Stack is not read, so the unknown id gives null.
		assertNull(GiftRewardData.rewardFromTag(withStack));
		GiftReward fallback = GiftRewardData.rewardFromTag(withStack, RegistryAccess.BUILT_IN);
		assertEquals("minecraft:emerald", fallback.itemId().toString());
		// The fallback takes its item from Stack but keeps the reward's Count of 2, not the
		// stack's count of 1.
		assertEquals(2, fallback.stack(RegistryAccess.BUILT_IN).getCount());
		GiftReward noId = GiftRewardData.rewardFromTag(tag("{Stack:{id:\"minecraft:emerald\",count:1}}"), RegistryAccess.BUILT_IN);
		assertEquals("minecraft:emerald", noId.itemId().toString());
	}

	@Test
	void configurationNeedsALoadableRewardAndGetsItsOwnId() {
		ItemStack gift = stack(MarketplayerModItems.EMPTY_GIFT.get());
		// A reward whose item does not exist makes applyConfig write nothing, not even empty
		// custom data.
		GiftRewardData.applyConfig(gift, "Lucky Box", 1, List.of(new GiftReward(ResourceLocation.parse("minecraft:no_such_item"), 1, 1)));
		assertFalse(GiftRewardData.isConfigured(gift));
		assertFalse(gift.has(DataComponents.CUSTOM_DATA));

		// A configured flag whose rewards no longer load counts as unconfigured.
		gift.set(DataComponents.CUSTOM_DATA, CustomData.of(tag("{MPGiftConfigured:1b,MPGiftRewards:[{Item:\"minecraft:no_such_item\"}]}")));
		// The configured flag alone is not enough; the rewards must load too.
		assertFalse(GiftRewardData.isConfigured(gift));

		// Two configurations with the same content are told apart by their ids.
		ItemStack first = stack(MarketplayerModItems.EMPTY_GIFT.get());
		ItemStack second = stack(MarketplayerModItems.EMPTY_GIFT.get());
		GiftRewardData.applyConfig(first, "Lucky Box", 1, ONE_DIAMOND);
		GiftRewardData.applyConfig(second, "Lucky Box", 1, ONE_DIAMOND);
		assertTrue(GiftRewardData.sameConfig(first, GiftRewardData.configId(first)));
		// Equal name, skin and rewards still get two different ids.
		assertNotEquals(GiftRewardData.configId(first), GiftRewardData.configId(second));
		assertFalse(GiftRewardData.sameConfig(second, GiftRewardData.configId(first)));
		assertFalse(GiftRewardData.sameConfig(stack(MarketplayerModItems.EMPTY_GIFT.get()), ""));
	}

	/**
	 * Configures a fresh stack with the given skin, checks that its model data equals the stored
	 * skin, and returns that skin after clamping.
	 */
	private static int configuredSkin(Item item, int skin) {
		ItemStack stack = stack(item);
		GiftRewardData.applyConfig(stack, "Named", skin, ONE_DIAMOND);
		assertTrue(GiftRewardData.isConfigured(stack));
		// The model (the skin the player sees) follows the stored skin.
		assertEquals(GiftRewardData.skin(stack), stack.get(DataComponents.CUSTOM_MODEL_DATA).value());
		return GiftRewardData.skin(stack);
	}

	private static ItemStack stack(Item item) {
		return new ItemStack(item);
	}

	private static CompoundTag tag(String snbt) {
		return TagParser.parseTag(snbt);
	}
}
