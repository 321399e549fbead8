package net.mcreator.marketplayer.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketService;
import net.mcreator.marketplayer.market.MarketShop;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin's shop buttons on the Market screen (452 x 252 at 14, 9), server alerts on it, and the
 * market across a restart. Shop rows start at y 39, 25 px apart; the selected row's move arrows are
 * at x 9, 7 px above and 12 px below the row.
 */
class MarketShopAdminTest {
	private static final String OPEN_CREATIVE_MARKET = "click 320 75";
	private static final String PLUS = "click 110 22";
	private static final String DELETE_SHOP = "click 127 22";
	private static final long THREE_DAYS_MS = 3L * 24L * 60L * 60L * 1000L;

	@TempDir
	Path world;

	/** Alice, a creative admin, makes a server shop through the "+" form. */
	private static String createShop(TestGame game, String name, String iconSearch) {
		game.run("join Alice", "gamemode creative", "op", "inventory", OPEN_CREATIVE_MARKET, PLUS, "click 200 75");
		for (int i = 0; i < "Server Shop".length(); i++)
			game.run("key 259");
		// The icon field opens the item picker; its search box takes the typed id, the first match is picked.
		// The stand-in draws a frame only on `screen`; the picker places its search box when drawn.
		return game.run("type " + name, "click 200 117", "screen", "click 340 45", "type " + iconSearch, "click 42 92", "click 160 167", "screen");
	}

	private static List<MarketShop> shops(TestGame game) {
		return List.copyOf(game.market().shops.values());
	}

	// The new server shop, with the typed name and the picked icon, is saved and listed.
	@Test
	void adminCreatesServerShop() {
		TestGame game = TestGame.start(world);
		String shown = createShop(game, "Gem Store", "minecraft:diamond");

		MarketShop shop = shops(game).get(1);
		assertTrue(shop.serverShop);
		assertEquals("Gem Store", shop.name);
		assertEquals("minecraft:diamond", shop.iconItemId);
		assertTrue(shown.contains("item minecraft:diamond \"Diamond\" 31,66") && shown.contains("text \"Gem Store\" 52,70"), shown);
	}

	// The arrows beside the selected shop move it up and down; at the top "up" changes nothing.
	@Test
	void adminMovesShopUpAndDown() {
		TestGame game = TestGame.start(world);
		createShop(game, "Gem Store", "diamond");
		String gemStore = shops(game).get(1).id;

		game.run("click 60 74", "click 17 65");
		assertEquals(gemStore, shops(game).get(0).id);
		game.run("click 17 40");
		assertEquals(gemStore, shops(game).get(0).id);
		String shown = game.run("click 17 59", "screen");
		assertEquals(gemStore, shops(game).get(1).id);
		assertTrue(shown.contains("text \"Gem Store\" 52,70"), shown);
	}

	// A server shop goes with its listings after "OK"; the own player shop stays, with an alert.
	@Test
	void adminDeletesServerShopButNotPlayerShop() {
		TestGame game = TestGame.start(world);
		createShop(game, "Gem Store", "diamond");
		String gemStore = shops(game).get(1).id;
		MarketService.addServerListing(game.player("Alice"), gemStore, "minecraft:diamond", 1, "minecraft:emerald", 1, 5);
		assertEquals(1, game.market().listings.size());

		String confirm = game.run("click 60 74", DELETE_SHOP, "screen");
		assertTrue(confirm.contains("text \"Delete this shop?\""), confirm);
		String shown = game.run("click 215 165", "screen");
		assertFalse(shown.contains("Gem Store"), shown);
		assertEquals(1, game.market().shops.size());
		assertTrue(game.market().listings.isEmpty());

		shown = game.run("click 60 50", DELETE_SHOP, "screen");
		assertTrue(shown.contains("text \"Cannot delete player shop\""), shown);
		assertEquals("Alice", shops(game).get(0).name);
	}

	// A buyer whose inventory is full gets the server's alert drawn over the Market screen.
	@Test
	void serverAlertShowsOverMarketScreen() {
		TestGame game = TestGame.start(world);
		game.run("join Bob", "give diamond 1");
		MarketService.addPlayerListing(game.player("Bob"), 0, 1, "minecraft:emerald", 1);

		// 36 stacks of emeralds fill Alice's inventory; Bob's shop, the first, is selected when drawn.
		String shown = game.run("join Alice", "give emerald 2304", "inventory", "click 285 120", "screen", "click 160 120", "click 190 190", "screen");
		assertTrue(shown.contains("text \"Inventory full. Item dropped near you.\""), shown);
		assertEquals(0, game.market().listings.values().iterator().next().stock);
	}

	// After `save` a second start on the same world has the shops and listings back, except a
	// listing that has been out of stock for three days.
	@Test
	void marketSurvivesRestartAndDropsStaleListings() {
		TestGame first = TestGame.start(world);
		createShop(first, "Gem Store", "diamond");
		String gemStore = shops(first).get(1).id;
		MarketService.addServerListing(first.player("Alice"), gemStore, "minecraft:diamond", 100, "minecraft:emerald", 3, 7);
		MarketService.addServerListing(first.player("Alice"), gemStore, "minecraft:gold_ingot", 1, "minecraft:emerald", 1, 1);
		MarketListing stale = first.market().listings.values().stream().filter(l -> l.sellStack.getCount() == 1).findFirst().orElseThrow();
		// Sold out three days and a minute ago.
		stale.stock = 0;
		stale.outOfStockAt = System.currentTimeMillis() - THREE_DAYS_MS - 60_000L;
		first.run("save");

		TestGame second = TestGame.start(world);
		String shown = second.run("join Alice", "gamemode creative", "op", "inventory", OPEN_CREATIVE_MARKET, "click 60 74", "screen");
		assertTrue(shown.contains("text \"Gem Store\"") && shown.contains("text \"Stock: 7\""), shown);
		assertEquals(List.of("Alice", "Gem Store"), shops(second).stream().map(s -> s.name).toList());
		assertEquals(1, second.market().listings.size());
		MarketListing kept = second.market().listings.values().iterator().next();
		assertEquals(100, kept.sellStack.getCount());
		assertEquals(3, kept.priceStack.getCount());
		assertFalse(shown.contains("Gold Ingot"), shown);
	}
}
