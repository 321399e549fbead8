package net.mcreator.marketplayer.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Listing, server listing and buying clicked like a player on the Market screen (panel at 14, 9).
 * Listing cards are 75 x 92 from (128, 43) on a 78 x 95 pitch; a card's buy bar is 4, 68 into it.
 * The add forms put
 * the inventory picker at (32, 69) in 18 px slots, the sell amount box at (64, 156), the sell item
 * field at (114, 156), the command box at (304, 156), the price amount box at (64, 184), the price
 * item field at (114, 184), the stock box at (342, 184), the icon slot at (32, 224), the name box
 * at (58, 224) and "List" at (310, 222). The item picker's grid starts at (32, 83): emerald,
 * diamond, ... The buy dialog's "Buy" is at (178, 183). A screen is rendered once after the market
 * opens, as the game does every frame, so it selects the first shop before the first click.
 */
class MarketListingJobsTest {
	private static final String OPEN_MARKET = "click 285 120";
	private static final String OPEN_MARKET_CREATIVE = "click 320 75";

	@TempDir
	Path world;

	private static List<MarketListing> listingsOf(TestGame game, String shopId) {
		return game.market().listings.values().stream().filter(l -> l.shopId.equals(shopId)).toList();
	}

	// With 8 listings in her shop, Alice's next add tile is "Unlock Slot" for 5 diamonds; she
	// picks 4 of her 10 emeralds, types the price 3, picks diamond as the price item and lists.
	@Test
	void playerListsItemFromInventoryAndPaysTheNinthSlotFee() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give iron_ingot 8", "give emerald 10", "give diamond 5");
		ServerPlayer alice = game.player("Alice");
		for (int i = 0; i < 8; i++)
			MarketService.addPlayerListing(alice, 0, 1, "minecraft:diamond", 1);
		assertEquals(5, TestGame.count(alice, Items.DIAMOND));

		String grid = game.run("inventory", OPEN_MARKET, "screen", "scroll 300 120 -1", "screen");
		assertTrue(grid.contains("text \"Unlock\"") && grid.contains("text \"5 Diamond\""), grid);
		String form = game.run("click 160 175", "click 58 77", "click 70 162", "type 4", "click 70 190", "type 3",
				"click 150 190", "click 58 91", "screen");
		assertTrue(form.contains("text \"Slot Fee: 5 Diamond\"") && form.contains("text \"Total: 10\""), form);
		game.run("click 330 232", "tick");

		String shopId = game.market().getOrCreatePlayerShop(alice.getUUID(), "Alice").id;
		List<MarketListing> listings = listingsOf(game, shopId);
		assertEquals(9, listings.size());
		MarketListing listed = listings.get(8);
		assertEquals(Items.EMERALD, listed.sellStack.getItem());
		assertEquals(4, listed.sellStack.getCount());
		assertEquals(Items.DIAMOND, listed.priceStack.getItem());
		assertEquals(3, listed.priceStack.getCount());
		assertEquals(1, listed.stock);
		assertEquals(6, TestGame.count(alice, Items.EMERALD));
		assertEquals(0, TestGame.count(alice, Items.DIAMOND));
	}

	// An admin makes a server shop, then adds the emeralds of an inventory slot, named
	// "Shiny", for 2 diamonds with stock 5, and a command reward for 1 emerald, stock 3, with a
	// diamond icon.
	@Test
	void adminAddsItemAndCommandServerListings() {
		TestGame game = TestGame.start(world);
		game.run("join Admin", "gamemode creative", "op", "give emerald 10", "inventory", OPEN_MARKET_CREATIVE,
				"screen", "click 110 22", "click 170 165", "click 60 72");
		String shopId = game.market().shops.values().stream().filter(s -> s.serverShop).findFirst().orElseThrow().id;

		// The admin first picks an enchanted book from the picker's Special tab, then takes the
		// inventory slot instead.
		String form = game.run("click 160 80", "click 150 162", "click 93 72", "click 40 91", "click 40 77", "click 70 190",
				"type 2", "click 150 190", "click 58 91", "click 360 190", "key 259", "type 5", "click 100 230", "type Shiny", "screen");
		assertTrue(form.contains("text \"Add Server Listing\"") && form.contains("text \"Shiny_\""), form);
		game.run("click 330 232", "tick");
		game.run("click 240 80", "click 350 162", "type give @buyer diamond 2", "click 70 190", "type 1", "click 150 190",
				"click 40 91", "click 360 190", "type 3", "click 40 232", "screen", "click 90 72", "click 58 91", "click 330 232",
				"tick");

		List<MarketListing> listings = listingsOf(game, shopId);
		assertEquals(2, listings.size());
		MarketListing item = listings.get(0);
		assertTrue(item.serverListing);
		assertEquals("Shiny", item.displayName);
		assertEquals(Items.EMERALD, item.sellStack.getItem());
		assertEquals(10, item.sellStack.getCount());
		assertEquals(Items.DIAMOND, item.priceStack.getItem());
		assertEquals(2, item.priceStack.getCount());
		assertEquals(5, item.stock);
		MarketListing command = listings.get(1);
		assertEquals("give @buyer diamond 2", command.command);
		assertEquals(Items.COMMAND_BLOCK, command.sellStack.getItem());
		assertEquals("minecraft:diamond", command.iconValue);
		assertEquals(Items.EMERALD, command.priceStack.getItem());
		assertEquals(3, command.stock);
		// Server stock is a counter: the admin keeps the emeralds.
		assertEquals(10, TestGame.count(game.player("Admin"), Items.EMERALD));
	}

	// Bob buys Alice's 4 emeralds for 3 diamonds from the card's buy bar and the dialog; the
	// sold-out card then refuses a second buy with "Out of stock".
	@Test
	void playerBuysListingThenOutOfStockIsRefused() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give emerald 10");
		ServerPlayer alice = game.player("Alice");
		MarketService.addPlayerListing(alice, 0, 4, "minecraft:diamond", 3);
		MarketListing listing = game.market().listings.values().iterator().next();

		String dialog = game.run("join Bob", "give diamond 5", "inventory", OPEN_MARKET, "screen", "click 160 120", "screen");
		assertTrue(dialog.contains("text \"Buy this item?\""), dialog);
		String bought = game.run("click 200 190", "tick");
		assertTrue(bought.contains("[Bob] action bar: Purchased."), bought);
		ServerPlayer bob = game.player("Bob");
		assertEquals(4, TestGame.count(bob, Items.EMERALD));
		assertEquals(2, TestGame.count(bob, Items.DIAMOND));
		assertEquals(0, listing.stock);
		assertEquals(3, MarketService.pendingCount(game.market(), alice.getUUID()));

		String refused = game.run("click 160 120", "click 200 190", "screen");
		assertTrue(refused.contains("text \"Out of stock\""), refused);
		assertEquals(2, TestGame.count(bob, Items.DIAMOND));
	}
}
