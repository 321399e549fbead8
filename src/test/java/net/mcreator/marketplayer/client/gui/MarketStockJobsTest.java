package net.mcreator.marketplayer.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.market.MarketInventoryUtil;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Restock, delete and claim clicked like a player on the Market screen (panel at 14, 9). With one
 * shop and one listing, the first card is at (128, 43); its R button at (186, 46) and D at (186, 61), both
 * 14 x 13. The delete dialog's YES is at (207, 159), 48 x 16; "Claim Pay" at (374, 17), 82 x 14.
 */
class MarketStockJobsTest {
	private static final String OPEN_MARKET = "click 285 120";

	@TempDir
	Path world;

	/** Alice's listing of 5 diamonds for 2 emeralds, added to her shop as the form adds it. */
	private static MarketListing diamondListing(TestGame game, ServerPlayer alice, int stock) {
		MarketListing listing = new MarketListing();
		listing.shopId = game.market().getOrCreatePlayerShop(alice.getUUID(), "Alice").id;
		listing.ownerUuid = alice.getUUID();
		listing.ownerName = "Alice";
		listing.sellStack = new ItemStack(Items.DIAMOND, 5);
		listing.priceStack = new ItemStack(Items.EMERALD, 2);
		listing.stock = stock;
		game.market().addListing(listing);
		return listing;
	}

	private static int count(ServerPlayer player, ItemStack item) {
		return MarketInventoryUtil.countMatching(player, item);
	}

	// The owner presses R on her card; one unit (5 diamonds) leaves her inventory and the
	// stock goes up by one.
	@Test
	void ownerRestocksOneUnitFromInventory() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give diamond 20");
		ServerPlayer alice = game.player("Alice");
		MarketListing listing = diamondListing(game, alice, 1);

		String shown = game.run("inventory", OPEN_MARKET, "screen", "click 192 52", "screen");
		assertTrue(shown.contains("text \"R\"") && shown.contains("text \"Stock: 2\""), shown);
		assertEquals(2, game.market().listings.get(listing.id).stock);
		assertEquals(15, count(alice, new ItemStack(Items.DIAMOND)));
	}

	// The owner presses D, confirms with YES; the listing is gone and the unsold
	// 5 x 3 diamonds come back.
	@Test
	void ownerDeletesListingAndGetsUnsoldItemsBack() {
		TestGame game = TestGame.start(world);
		game.run("join Alice");
		ServerPlayer alice = game.player("Alice");
		MarketListing listing = diamondListing(game, alice, 3);

		String dialog = game.run("inventory", OPEN_MARKET, "screen", "click 192 67", "screen");
		assertTrue(dialog.contains("text \"Delete this listing?\""), dialog);
		String after = game.run("click 230 167", "screen", "inv");
		assertFalse(game.market().listings.containsKey(listing.id));
		assertEquals(15, count(alice, new ItemStack(Items.DIAMOND)));
		assertTrue(after.contains("15 Diamond") && !after.contains("Stock: 3"), after);
	}

	// Bob buys Alice's listing; Alice opens the market, sees "Claim Pay", presses it and
	// gets the 2 emeralds Bob paid.
	@Test
	void sellerClaimsWhatBuyersPaid() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "join Bob", "give emerald 10");
		ServerPlayer alice = game.player("Alice");
		MarketListing listing = diamondListing(game, alice, 1);
		MarketService.buy(game.player("Bob"), listing.id);

		String shown = game.run("join Alice", "inventory", OPEN_MARKET, "screen");
		assertTrue(shown.contains("text \"Claim Pay\""), shown);
		String claimed = game.run("click 410 24", "screen");
		assertTrue(claimed.contains("[Alice] action bar: Payment claimed.") && !claimed.contains("Claim Pay"), claimed);
		assertEquals(2, count(alice, new ItemStack(Items.EMERALD)));
		assertFalse(game.market().pendingPayments.containsKey(alice.getUUID()));
	}
}
