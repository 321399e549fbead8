/*
 * Tests the MarketService rules for restocking, deleting listings and claiming payments in a
 * running game with Alice, Bob and an admin. Each listing is stored in the live market data, and
 * the tests then check stock, out-of-stock marks, listing presence and diamond counts after each
 * call. Refusals change nothing and only some of them print an action-bar message. Claiming pays
 * out owed stacks, drops what does not fit and removes the player's pending entry.
 */
package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of MarketService.restock, deleteListing and claimPayments. */
class MarketServiceStockTest {
	@TempDir
	Path world;
	TestGame game;
	ServerPlayer alice;
	ServerPlayer bob;
	ServerPlayer admin;

	@BeforeEach
	void start() {
		game = TestGame.start(world);
		// Admin gets creative mode and operator status; Bob and Alice stay ordinary players.
		game.run("join Bob", "join Admin", "gamemode creative", "op", "join Alice");
		alice = game.player("Alice");
		bob = game.player("Bob");
		admin = game.player("Admin");
	}

	/**
	 * A null owner makes a new server shop on each call and flags the listing as a server listing.
	 * Otherwise the owner's player shop is used and the owner's UUID is recorded. The price is
	 * always 2 emeralds, and the listing is stored in the live market before it is returned.
	 */
	private MarketListing listing(ServerPlayer owner, ItemStack sell, int stock) {
		MarketListing listing = new MarketListing();
		if (owner == null) {
			listing.shopId = game.market().createServerShop("Srv", "minecraft:chest").id;
			listing.serverListing = true;
		} else {
			listing.shopId = game.market().getOrCreatePlayerShop(owner.getUUID(), owner.getGameProfile().getName()).id;
			listing.ownerUuid = owner.getUUID();
		}
		listing.sellStack = sell;
		listing.priceStack = new ItemStack(Items.EMERALD, 2);
		listing.stock = stock;
		game.market().addListing(listing);
		return listing;
	}

	private static int diamonds(ServerPlayer player) {
		return MarketInventoryUtil.countMatching(player, new ItemStack(Items.DIAMOND));
	}

	private static void fillMain(ServerPlayer player, int freeSlots) {
		for (int i = freeSlots; i < 36; i++)
			player.getInventory().items.set(i, new ItemStack(Items.GOLD_INGOT, 64));
	}

	@Test
	void restockNeedsOwnerOrAdminAndOneUnitFromTheInventory() {
		MarketListing own = listing(alice, new ItemStack(Items.DIAMOND, 5), 0);
		// A nonzero out-of-stock time, so clearing it to 0 on restock can be seen.
		own.outOfStockAt = 1L;
		MarketListing server = listing(null, new ItemStack(Items.DIAMOND, 5), 1);
		bob.getInventory().add(new ItemStack(Items.DIAMOND, 20));
		alice.getInventory().add(new ItemStack(Items.DIAMOND, 3));

		// Neither a stranger's player listing nor a server listing can be restocked by a non-admin.
		MarketService.restock(bob, own.id);
		// Bob owns neither listing and is not an admin, so both restocks are refused and his 20
		// diamonds stay.
		MarketService.restock(bob, server.id);
		assertEquals(0, own.stock);
		assertEquals(1, server.stock);
		assertEquals(20, diamonds(bob));

		// Too few items: the owner is told what is needed and nothing changes.
		String need = TestGame.printed(() -> MarketService.restock(alice, own.id));
		assertTrue(need.contains("[Alice] action bar: Need 5 Diamond"), need);
		assertEquals(0, own.stock);
		assertEquals(3, diamonds(alice));

		// With enough, one unit is taken and the out-of-stock mark is cleared.
		alice.getInventory().add(new ItemStack(Items.DIAMOND, 4));
		MarketService.restock(alice, own.id);
		assertEquals(1, own.stock);
		assertEquals(0L, own.outOfStockAt);
		assertEquals(2, diamonds(alice));

		// An admin restocks a server listing for free.
		MarketService.restock(admin, server.id);
		assertEquals(2, server.stock);
		assertEquals(0, diamonds(admin));
	}

	@Test
	void deleteRefundsUnsoldStockOnlyToTheOwnerWhenItFits() {
		MarketListing own = listing(alice, new ItemStack(Items.DIAMOND, 16), 3);
		MarketListing server = listing(null, new ItemStack(Items.DIAMOND, 1), 5);

		MarketService.deleteListing(bob, own.id);
		MarketService.deleteListing(bob, server.id);
		assertTrue(game.market().listings.containsKey(own.id));
		assertTrue(game.market().listings.containsKey(server.id));

		// 16 x 3 = 48 diamonds need one free slot: with none the listing stays.
		fillMain(alice, 0);
		String full = TestGame.printed(() -> MarketService.deleteListing(alice, own.id));
		assertTrue(full.contains("[Alice] action bar: Inventory full."), full);
		assertTrue(game.market().listings.containsKey(own.id));
		assertEquals(0, diamonds(alice));

		// One free slot holds 64, which is enough for the 48 refunded diamonds.
		alice.getInventory().items.set(7, ItemStack.EMPTY);
		MarketService.deleteListing(alice, own.id);
		assertFalse(game.market().listings.containsKey(own.id));
		assertEquals(48, diamonds(alice));

		// An admin deletes anyone's listing; neither the admin nor the owner gets a refund.
		MarketListing other = listing(bob, new ItemStack(Items.DIAMOND, 4), 2);
		MarketService.deleteListing(admin, other.id);
		MarketService.deleteListing(admin, server.id);
		assertTrue(game.market().listings.isEmpty());
		assertEquals(0, diamonds(admin));
		assertEquals(0, diamonds(bob));
	}

	@Test
	void claimGivesPendingPaymentsAndDropsWhatDoesNotFit() {
		String nothing = TestGame.printed(() -> MarketService.claimPayments(alice));
		assertTrue(nothing.contains("[Alice] action bar: No pending payments."), nothing);

		// 100 emeralds owed and one free slot: 64 go in, 36 drop, and an alert is sent.
		game.market().addPayment(alice.getUUID(), new ItemStack(Items.EMERALD, 60));
		game.market().addPayment(alice.getUUID(), new ItemStack(Items.EMERALD, 40));
		fillMain(alice, 1);
		// Reset so the assertion below sees only the alert this claim sends.
		ClientMarketCache.alertText = "";
		String claimed = TestGame.printed(() -> {
			MarketService.claimPayments(alice);
			// Delivers the queued network messages, so the alert reaches ClientMarketCache before
			// the assertions.
			Connection.runPending();
		});
		assertTrue(claimed.contains("[Alice] dropped 36 Emerald"), claimed);
		assertEquals(64, MarketInventoryUtil.countMatching(alice, new ItemStack(Items.EMERALD)));
		assertEquals("Inventory full. Payment dropped near you.", ClientMarketCache.alertText);
		// The whole pending entry is removed, even though part of the payment was dropped rather
		// than given.
		assertFalse(game.market().pendingPayments.containsKey(alice.getUUID()));
	}
}
