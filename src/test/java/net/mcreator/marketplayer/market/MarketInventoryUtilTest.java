/*
 * Checks the inventory helpers that restock, delete and claim rely on, against a real player
 * inventory. Each test gets a fresh world with Alice joined and uses her main slots, her armor and
 * her offhand. removeMatching searches main slots, then armor, then offhand, and it takes nothing
 * unless the whole amount is there. removeMatchingMain looks at main slots only. canFit counts an
 * empty slot as a full stack of the item and a matching slot as its free room. giveOrDrop returns
 * true only when part of the stack had to be dropped.
 */
package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The inventory rules that restock, delete and claim rest on. */
class MarketInventoryUtilTest {
	/**
	 * A new temporary directory for each test, used as the world folder by TestGame.start.
	 */
	@TempDir
	Path world;
	ServerPlayer player;
	Inventory inv;

	@BeforeEach
	void start() {
		TestGame game = TestGame.start(world);
		game.run("join Alice");
		player = game.player("Alice");
		inv = player.getInventory();
	}

	private static ItemStack diamonds(int count) {
		return new ItemStack(Items.DIAMOND, count);
	}

	/**
	 * Fills main slots from freeSlots up to 35 with full gold stacks, so exactly the first
	 * freeSlots slots keep whatever they held. Those are the only slots diamonds or potions can
	 * use.
	 */
	private void fillMain(int freeSlots) {
		for (int i = freeSlots; i < 36; i++)
			inv.items.set(i, new ItemStack(Items.GOLD_INGOT, 64));
	}

	@Test
	void removeMatchingIsAllOrNothingAndTakesMainThenArmorThenOffhand() {
		ItemStack named = diamonds(9);
		named.set(DataComponents.CUSTOM_NAME, Component.literal("Shiny"));
		inv.items.set(0, named);
		inv.items.set(4, diamonds(5));
		inv.armor.set(2, diamonds(3));
		inv.offhand.set(0, diamonds(4));

		// 12 plain diamonds held (the named ones do not match): asking 13 takes nothing.
		assertFalse(MarketInventoryUtil.removeMatching(player, diamonds(1), 13));
		// The refused call leaves every stack at its old count, so a shortfall never causes a
		// partial removal.
		assertEquals(5, inv.items.get(4).getCount());
		assertEquals(3, inv.armor.get(2).getCount());
		assertEquals(4, inv.offhand.get(0).getCount());

		// Taking 7 empties main slot 4 first (5 taken), then takes 2 from armor slot 2 (3 becomes
		// 1). The offhand is never reached, and the named stack in slot 0 keeps all 9.
		assertTrue(MarketInventoryUtil.removeMatching(player, diamonds(1), 7));
		assertTrue(inv.items.get(4).isEmpty());
		assertEquals(1, inv.armor.get(2).getCount());
		assertEquals(4, inv.offhand.get(0).getCount());
		assertEquals(9, inv.items.get(0).getCount());
	}

	@Test
	void removeMatchingMainNeverTouchesArmorOrOffhand() {
		inv.items.set(3, diamonds(5));
		inv.armor.set(0, diamonds(2));
		inv.offhand.set(0, diamonds(4));

		// Main holds only 5, so asking for 6 fails even though armor and offhand add 6 more.
		assertFalse(MarketInventoryUtil.removeMatchingMain(player, diamonds(1), 6));
		assertEquals(5, inv.items.get(3).getCount());

		assertTrue(MarketInventoryUtil.removeMatchingMain(player, diamonds(1), 5));
		assertTrue(inv.items.get(3).isEmpty());
		assertEquals(2, inv.armor.get(0).getCount());
		assertEquals(4, inv.offhand.get(0).getCount());
	}

	@Test
	void canFitCountsEmptySlotsAsFullStacksAndMatchingSlotsByFreeRoom() {
		// Slot 1 stays empty and slot 0 gets 40 diamonds: 64 + (64 - 40) = 88 is the most that
		// fits.
		fillMain(2);
		inv.items.set(0, diamonds(40));
		// One empty slot (64) plus 24 free beside the 40 diamonds.
		assertTrue(MarketInventoryUtil.canFit(player, diamonds(88)));
		assertFalse(MarketInventoryUtil.canFit(player, diamonds(89)));
		// A potion stacks to 1, so the empty slot holds only one.
		assertTrue(MarketInventoryUtil.canFit(player, new ItemStack(Items.POTION, 1)));
		assertFalse(MarketInventoryUtil.canFit(player, new ItemStack(Items.POTION, 2)));
	}

	@Test
	void giveOrDropDropsWhatDoesNotFit() {
		// Only slot 0 is free: 64 of the 100 diamonds go in, 36 are dropped, and the true result
		// reports the drop.
		fillMain(1);
		boolean[] dropped = new boolean[1];
		String printed = TestGame.printed(() -> dropped[0] = MarketInventoryUtil.giveOrDrop(player, diamonds(100)));
		assertTrue(dropped[0]);
		assertEquals(64, inv.items.get(0).getCount());
		assertTrue(printed.contains("[Alice] dropped 36 Diamond"), printed);

		// With slot 0 empty again, 30 diamonds fit completely, so nothing drops and the result is
		// false.
		inv.items.set(0, ItemStack.EMPTY);
		assertFalse(MarketInventoryUtil.giveOrDrop(player, diamonds(30)));
		assertEquals(30, inv.items.get(0).getCount());
	}
}
