/*
 * Tests MarketSavedData, the store of shops, listings and pending payments. It checks that save
 * followed by load keeps shop order, shop and listing fields, stacks above the vanilla limit and
 * merged payments. It also covers the single-step rules of moveShop, removal of listings out of
 * stock for more than three days, and the admin checks MarketService applies before it changes
 * server shops. Shop order is read from the iteration order of the shops map, so insertion order
 * is what the assertions expect.
 */
package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarketSavedDataTest {
	/**
	 * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
	 */
	private static final long THREE_DAYS_MS = 3L * 24L * 60L * 60L * 1000L;

	@TempDir
	Path world;
	private TestGame game;
	private HolderLookup.Provider registries;

	@BeforeEach
	void startGame() {
		game = TestGame.start(world);
		game.run("join Alice");
		registries = game.player("Alice").registryAccess();
	}

	/**
	 * Builds a listing without storing it; callers add it with addListing themselves.
	 */
	private static MarketListing listing(MarketShop shop, ItemStack sell, ItemStack price, int stock) {
		MarketListing listing = new MarketListing();
		listing.shopId = shop.id;
		listing.sellStack = sell;
		listing.priceStack = price;
		listing.stock = stock;
		return listing;
	}

	/**
	 * Takes a copy of the keys, so later moves cannot change a list that was already captured.
	 */
	private static List<String> order(MarketSavedData data) {
		return List.copyOf(data.shops.keySet());
	}

	@Test
	void saveThenLoadKeepsShopsListingsAndPayments() {
		MarketSavedData data = new MarketSavedData();
		UUID bob = UUID.randomUUID();
		MarketShop bobShop = data.getOrCreatePlayerShop(bob, "Bob");
		// The padded name loads back as "Gems", so surrounding spaces are trimmed.
		MarketShop server = data.createServerShop("  Gems  ", "minecraft:diamond");
		MarketListing sold = listing(bobShop, new ItemStack(Items.DIAMOND, 200), new ItemStack(Items.EMERALD, 100), 0);
		sold.ownerUuid = bob;
		// Marked out of stock one hour ago, well inside the three-day window.
		long soldOut = System.currentTimeMillis() - 3_600_000L;
		sold.outOfStockAt = soldOut;
		data.addListing(sold);
		MarketListing command = listing(server, new ItemStack(Items.COMMAND_BLOCK), new ItemStack(Items.GOLD_INGOT, 3), 9);
		command.serverListing = true;
		command.command = "give @buyer diamond 1";
		command.displayName = "Reward";
		data.addListing(command);
		// 64 + 86 emeralds merge into one entry of 150 after loading, while the iron ingots stay a
		// separate entry, so two entries are owed.
		data.addPayment(bob, new ItemStack(Items.EMERALD, 64));
		data.addPayment(bob, new ItemStack(Items.EMERALD, 86));
		data.addPayment(bob, new ItemStack(Items.IRON_INGOT, 2));

		// Round trip through an in-memory compound; no SNBT text is involved here.
		MarketSavedData loaded = MarketSavedData.load(data.save(new CompoundTag(), registries), registries);

		assertEquals(List.of(bobShop.id, server.id), order(loaded));
		MarketShop gems = loaded.shops.get(server.id);
		assertTrue(gems.serverShop);
		assertEquals("Gems", gems.name);
		assertEquals("minecraft:diamond", gems.iconItemId);
		assertEquals(bob, loaded.shops.get(bobShop.id).ownerUuid);
		MarketListing soldBack = loaded.listings.get(sold.id);
		assertEquals(200, soldBack.sellStack.getCount());
		assertSame(Items.DIAMOND, soldBack.sellStack.getItem());
		assertEquals(100, soldBack.priceStack.getCount());
		assertEquals(bob, soldBack.ownerUuid);
		assertEquals(soldOut, soldBack.outOfStockAt);
		MarketListing commandBack = loaded.listings.get(command.id);
		assertEquals(server.id, commandBack.shopId);
		assertTrue(commandBack.serverListing);
		assertEquals(9, commandBack.stock);
		assertEquals("give @buyer diamond 1", commandBack.command);
		assertEquals("Reward", commandBack.displayName);
		List<ItemStack> owed = loaded.pendingPayments.get(bob);
		assertEquals(2, owed.size());
		assertEquals(150, owed.get(0).getCount());
		assertSame(Items.EMERALD, owed.get(0).getItem());
		assertEquals(2, owed.get(1).getCount());
	}

	@Test
	void moveShopStepsOnePlaceAndRefusesPastEitherEnd() {
		MarketSavedData data = new MarketSavedData();
		String a = data.createServerShop("A", "").id;
		String b = data.createServerShop("B", "").id;
		String c = data.createServerShop("C", "").id;

		// Moving the first shop up, the last shop down or an unknown id returns false and leaves
		// the order as it was.
		assertFalse(data.moveShop(a, -1));
		assertFalse(data.moveShop(c, 1));
		assertFalse(data.moveShop("missing", 1));
		assertEquals(List.of(a, b, c), order(data));

		// A delta of -5 still moves only one step: c goes from index 2 to index 1.
		assertTrue(data.moveShop(c, -5));
		assertEquals(List.of(a, c, b), order(data));
		// a moves from index 0 to index 1, past c.
		assertTrue(data.moveShop(a, 1));
		assertEquals(List.of(c, a, b), order(data));
	}

	@Test
	void cleanupRemovesOnlyListingsOutOfStockThreeDays() {
		MarketSavedData data = new MarketSavedData();
		MarketShop shop = data.createServerShop("Shop", "");
		long now = System.currentTimeMillis();
		MarketListing stale = listing(shop, new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), 0);
		// stale ran out 1 second more than three days ago; young ran out 1 minute less than three
		// days ago.
		stale.outOfStockAt = now - THREE_DAYS_MS - 1000L;
		MarketListing young = listing(shop, new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), 0);
		young.outOfStockAt = now - THREE_DAYS_MS + 60_000L;
		// never has zero stock but no out-of-stock time set, so it is kept, just as inStock with 4
		// units is kept.
		MarketListing never = listing(shop, new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), 0);
		MarketListing inStock = listing(shop, new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), 4);
		for (MarketListing listing : List.of(stale, young, never, inStock))
			data.addListing(listing);
		// Clearing the flag first shows that the later isDirty comes from cleanupExpired.
		data.setDirty(false);

		data.cleanupExpired();

		// Only stale is gone, and the remaining listings keep their insertion order.
		assertEquals(List.of(young.id, never.id, inStock.id), List.copyOf(data.listings.keySet()));
		assertTrue(data.isDirty());
	}

	@Test
	void onlyAdminsCreateMoveAndDeleteServerShops() {
		// Bob is in creative mode but no operator, so he is no admin.
		game.run("join Bob", "gamemode creative");
		ServerPlayer bob = game.player("Bob");
		ServerPlayer alice = game.player("Alice");
		// The market data of the running game, which the MarketService calls read and change.
		MarketSavedData data = game.market();
		MarketShop aliceShop = data.getOrCreatePlayerShop(alice.getUUID(), "Alice");
		MarketShop server = data.createServerShop("Gems", "minecraft:diamond");
		data.addListing(listing(server, new ItemStack(Items.DIAMOND), new ItemStack(Items.EMERALD), 2));

		// Each of Bob's three calls is refused silently: the shop order and the single listing
		// stay the same.
		MarketService.createServerShop(bob, "Bob's", "minecraft:emerald");
		MarketService.moveShop(bob, server.id, -1);
		MarketService.deleteShop(bob, server.id);
		assertEquals(List.of(aliceShop.id, server.id), order(data));
		assertEquals(1, data.listings.size());

		// Following the pattern at the first join, the commands after "join Alice" give Alice
		// creative mode and operator status, which makes her an admin.
		game.run("join Alice", "gamemode creative", "op");
		MarketService.deleteShop(alice, aliceShop.id);
		// A tick is run before reading ClientMarketCache.alertText, which is where the refusal
		// text for deleting a player shop ends up.
		game.run("tick");
		assertEquals("Cannot delete player shop", ClientMarketCache.alertText);
		assertTrue(data.shops.containsKey(aliceShop.id));

		// An admin's unknown icon id falls back to a chest.
		MarketService.createServerShop(alice, "Odds", "minecraft:no_such_item");
		// The new shop is third in insertion order, after Alice's shop and Gems.
		MarketShop odds = List.copyOf(data.shops.values()).get(2);
		assertEquals("Odds", odds.name);
		assertEquals("minecraft:chest", odds.iconItemId);
	}
}
