package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of MarketService behind the listing fee, server listings and buying. */
class MarketServiceTradeTest {
	@TempDir
	Path world;

	/**
	 * Runs a market call and delivers what it sends; returns what the game printed (action bar
	 * messages, drops) followed by "alert: " and the alert the player at the keyboard got.
	 */
	private static String call(Runnable action) {
		ClientMarketCache.alertText = "";
		return TestGame.printed(() -> {
			action.run();
			Connection.runPending();
		}) + "alert: " + ClientMarketCache.alertText;
	}

	private static int listingCount(TestGame game, String shopId) {
		return (int) game.market().listings.values().stream().filter(l -> l.shopId.equals(shopId)).count();
	}

	/** Alice lists 4 of her emeralds (first slot) for 3 diamonds. */
	private static MarketListing aliceSellsEmeralds(TestGame game) {
		game.run("join Alice", "give emerald 10");
		MarketService.addPlayerListing(game.player("Alice"), 0, 4, "minecraft:diamond", 3);
		return game.market().listings.values().iterator().next();
	}

	// 8 listings are free, the 9th costs 5 diamonds and the 10th 10; short of diamonds the
	// listing is refused with "Need Diamond" and nothing is taken.
	@Test
	void listingFeeFromTheNinthListing() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give iron_ingot 10", "give diamond 14");
		ServerPlayer alice = game.player("Alice");
		String shopId = game.market().getOrCreatePlayerShop(alice.getUUID(), "Alice").id;
		for (int i = 0; i < 8; i++)
			MarketService.addPlayerListing(alice, 0, 1, "minecraft:diamond", 1);
		assertEquals(8, listingCount(game, shopId));
		assertEquals(14, TestGame.count(alice, Items.DIAMOND));

		MarketService.addPlayerListing(alice, 0, 1, "minecraft:diamond", 1);
		assertEquals(9, listingCount(game, shopId));
		assertEquals(9, TestGame.count(alice, Items.DIAMOND));

		String refused = call(() -> MarketService.addPlayerListing(alice, 0, 1, "minecraft:diamond", 1));
		assertTrue(refused.contains("[Alice] action bar: Need Diamond") && refused.endsWith("alert: Need Diamond"), refused);
		assertEquals(9, listingCount(game, shopId));
		assertEquals(9, TestGame.count(alice, Items.DIAMOND));
		assertEquals(1, TestGame.count(alice, Items.IRON_INGOT));

		game.run("give diamond 1");
		MarketService.addPlayerListing(alice, 0, 1, "minecraft:diamond", 1);
		assertEquals(10, listingCount(game, shopId));
		assertEquals(0, TestGame.count(alice, Items.DIAMOND));
		assertEquals(0, TestGame.count(alice, Items.IRON_INGOT));
	}

	// Buying is refused, with nothing taken and no stock or payment change, for one's own
	// listing, for a listing out of stock and when the payment is short.
	@Test
	void buyRefusesOwnListingOutOfStockAndShortPayment() {
		TestGame game = TestGame.start(world);
		MarketListing listing = aliceSellsEmeralds(game);
		ServerPlayer alice = game.player("Alice");
		game.run("give diamond 5");
		String own = call(() -> MarketService.buy(alice, listing.id));
		assertTrue(own.endsWith("alert: Can't buy your own listing"), own);
		assertEquals(5, TestGame.count(alice, Items.DIAMOND));

		game.run("join Bob", "give diamond 2");
		ServerPlayer bob = game.player("Bob");
		String shortPay = call(() -> MarketService.buy(bob, listing.id));
		assertTrue(shortPay.contains("[Bob] action bar: Need 3 Diamond") && shortPay.endsWith("alert: Not Enough resource!"), shortPay);
		assertEquals(2, TestGame.count(bob, Items.DIAMOND));
		assertEquals(0, TestGame.count(bob, Items.EMERALD));
		assertEquals(1, listing.stock);

		game.run("give diamond 5");
		listing.stock = 0;
		String out = call(() -> MarketService.buy(bob, listing.id));
		assertTrue(out.endsWith("alert: Out of stock"), out);
		assertEquals(7, TestGame.count(bob, Items.DIAMOND));
		assertEquals(0, TestGame.count(bob, Items.EMERALD));
		assertTrue(game.market().pendingPayments.isEmpty());
	}

	// With every slot taken the bought emeralds are dropped and the buyer alerted; the payment
	// waits in the owner's pending payments and the stock goes down.
	@Test
	void buyWithFullInventoryDropsItemAndPaysOwner() {
		TestGame game = TestGame.start(world);
		MarketListing listing = aliceSellsEmeralds(game);
		game.run("join Bob", "give iron_ingot 2240", "give diamond 5");
		ServerPlayer bob = game.player("Bob");

		String bought = call(() -> MarketService.buy(bob, listing.id));
		assertTrue(bought.contains("[Bob] dropped 4 Emerald") && bought.endsWith("alert: Inventory full. Item dropped near you."), bought);
		assertEquals(2, TestGame.count(bob, Items.DIAMOND));
		assertEquals(0, listing.stock);
		List<ItemStack> paid = game.market().pendingPayments.get(game.player("Alice").getUUID());
		assertEquals(1, paid.size());
		assertEquals(Items.DIAMOND, paid.get(0).getItem());
		assertEquals(3, paid.get(0).getCount());
	}

	// A command reward runs for the buyer with @buyer replaced by the name (and the leading slash
	// dropped); what a server listing is paid goes to no one.
	@Test
	void commandRewardRunsForTheBuyer() {
		TestGame game = TestGame.start(world);
		game.run("join Admin", "gamemode creative", "op");
		ServerPlayer admin = game.player("Admin");
		MarketService.createServerShop(admin, "Server", "");
		String shopId = game.market().shops.values().stream().filter(s -> s.serverShop).findFirst().orElseThrow().id;
		MarketService.addServerListing(admin, shopId, "", 1, "minecraft:emerald", 2, 1, "/give @buyer diamond 2", "", "");
		MarketListing listing = game.market().listings.values().iterator().next();
		assertEquals(Items.COMMAND_BLOCK, listing.sellStack.getItem());

		game.run("join Bob", "give emerald 3");
		ServerPlayer bob = game.player("Bob");
		String bought = call(() -> MarketService.buy(bob, listing.id));
		assertTrue(bought.contains("[Bob] action bar: Purchased."), bought);
		assertEquals(2, TestGame.count(bob, Items.DIAMOND));
		assertEquals(1, TestGame.count(bob, Items.EMERALD));
		assertEquals(0, TestGame.count(bob, Items.COMMAND_BLOCK));
		assertEquals(0, listing.stock);
		assertTrue(game.market().pendingPayments.isEmpty());
	}

	// Only an admin adds server listings, and only to a server shop; stock is at least 1 and no
	// items leave the admin's inventory.
	@Test
	void addServerListingNeedsAnAdminAndAServerShop() {
		TestGame game = TestGame.start(world);
		game.run("join Bob", "join Admin", "gamemode creative", "op", "give gold_ingot 5");
		ServerPlayer admin = game.player("Admin");
		ServerPlayer bob = game.player("Bob");
		MarketService.createServerShop(admin, "Server", "");
		String serverShop = game.market().shops.values().stream().filter(s -> s.serverShop).findFirst().orElseThrow().id;
		String bobShop = game.market().getOrCreatePlayerShop(bob.getUUID(), "Bob").id;

		MarketService.addServerListing(bob, serverShop, "minecraft:gold_ingot", 1, "minecraft:emerald", 1, 5);
		MarketService.addServerListing(admin, bobShop, "minecraft:gold_ingot", 1, "minecraft:emerald", 1, 5);
		assertTrue(game.market().listings.isEmpty());

		MarketService.addServerListing(admin, serverShop, "minecraft:gold_ingot", 2, "minecraft:emerald", 1, 0);
		MarketListing listing = game.market().listings.values().iterator().next();
		assertEquals(serverShop, listing.shopId);
		assertTrue(listing.serverListing);
		assertEquals(2, listing.sellStack.getCount());
		assertEquals(1, listing.stock);
		assertEquals(5, TestGame.count(admin, Items.GOLD_INGOT));
	}
}
