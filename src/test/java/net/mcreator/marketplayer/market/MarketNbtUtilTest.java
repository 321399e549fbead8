/*
 * Checks that MarketNbtUtil saves and loads item stacks under a named key in a parent compound,
 * including counts above the item's stack limit. Stacks go through real SNBT text and come back
 * with their item, count and data components intact. An empty stack is saved as an empty compound
 * and loads as the shared ItemStack.EMPTY.
 */
package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Listing and payment stacks keep counts above the vanilla limit through save and load. */
class MarketNbtUtilTest {
	@TempDir
	Path world;

	/** Saves under "Sell", writes and reads the SNBT as a world file would, and loads it back. */
	private static ItemStack roundTrip(ItemStack stack, HolderLookup.Provider registries) throws Exception {
		// Turning the tag into SNBT text and parsing it back tests the written text form, not only
		// the tag object held in memory.
		CompoundTag parent = new CompoundTag();
		MarketNbtUtil.saveStack(parent, "Sell", stack, registries);
		return MarketNbtUtil.loadStack(TagParser.parseTag(parent.toString()), "Sell", registries);
	}

	@Test
	void countsAboveTheStackLimitSurviveWithComponents() throws Exception {
		TestGame game = TestGame.start(world);
		game.run("join Alice");
		// A joined player supplies the registry access needed to encode and decode data
		// components.
		HolderLookup.Provider registries = game.player("Alice").registryAccess();

		CompoundTag custom = new CompoundTag();
		custom.putString("Origin", "market");
		// 200 is above the diamond limit of 64, with custom data and model data added so component
		// handling is tested as well.
		ItemStack diamonds = new ItemStack(Items.DIAMOND, 200);
		diamonds.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
		diamonds.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(7));
		ItemStack loaded = roundTrip(diamonds, registries);
		assertEquals(200, loaded.getCount());
		// isSameItemSameComponents ignores the count, so the count is asserted separately just
		// above.
		assertTrue(ItemStack.isSameItemSameComponents(diamonds, loaded));

		// A potion stacks to 1, so 5 is over its limit while its custom name still has to survive.
		ItemStack potions = new ItemStack(Items.POTION, 5);
		potions.set(DataComponents.CUSTOM_NAME, Component.literal("Brew"));
		ItemStack loadedPotions = roundTrip(potions, registries);
		assertSame(Items.POTION, loadedPotions.getItem());
		assertEquals(5, loadedPotions.getCount());
		assertEquals("Brew", loadedPotions.getHoverName().getString());
	}

	@Test
	void emptyStackSavesAsEmptyCompoundAndLoadsAsEmpty() {
		TestGame game = TestGame.start(world);
		game.run("join Alice");
		HolderLookup.Provider registries = game.player("Alice").registryAccess();
		CompoundTag parent = new CompoundTag();
		// An empty stack still writes its key, as an empty compound. Loading it gives back the
		// EMPTY instance itself, which assertSame checks.
		MarketNbtUtil.saveStack(parent, "Price", ItemStack.EMPTY, registries);
		assertTrue(parent.contains("Price") && parent.getCompound("Price").isEmpty());
		assertSame(ItemStack.EMPTY, MarketNbtUtil.loadStack(parent, "Price", registries));
	}
}
