package net.mcreator.marketplayer.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.lostsagaitem.PesoWalletSystem;
import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.gift.GiftRewardData.GiftReward;
import net.mcreator.marketplayer.market.LostSagaPesoCompat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Peso prices and reward info through the Market screen (452 x 252 at 14, 9). The survival
 * inventory's Market button is at (285, 120); the first listing card is at (128, 43), its buy button at (132, 111),
 * its "?" button at (186, 46); the buy dialog's Buy button at (178, 183); Claim Pay at (374, 17);
 * the wallet bar sits above the panel with its amount at (37, 10).
 */
class MarketPesoAndRewardInfoTest {
	@TempDir
	Path world;

	// Bob lists the item in hotbar slot 1 through the add card: amount, price amount, and the
	// price picker's first item (the peso when loaded, placed first in the All tab).
	private static final String[] LIST_FIRST_SLOT = {"inventory", "click 285 120", "screen", "click 165 85", "click 40 77",
			"click 80 160", "type 1", "click 80 188", "type 10", "click 150 190", "click 40 90", "click 340 232"};

	// A peso price is paid from the wallet first, then peso items; the seller's claimed peso
	// goes to the wallet; the Market screen shows the wallet.
	@Test
	void pesoPriceIsPaidFromWalletThenItemsAndClaimedIntoWallet() {
		TestGame game = TestGame.start(world, "lost_saga_item");
		game.run("join Bob", "give diamond 3");
		game.run(LIST_FIRST_SLOT);
		assertTrue(LostSagaPesoCompat.isPesoStack(game.market().listings.values().iterator().next().priceStack));

		game.run("key 256", "join Alice", "give lost_saga_item:peso 10");
		ServerPlayer alice = game.player("Alice");
		alice.getPersistentData().putInt("LostSagaPeso", 4);
		// The peso mod syncs the wallet to the client (as it does at login).
		PesoWalletSystem.syncPeso(alice);
		String before = game.run("inventory", "click 285 120", "screen");
		assertTrue(before.contains("text \"4\" 37,10"), before);

		String bought = game.run("click 60 50", "screen", "click 160 120", "click 200 190", "inv", "screen");
		assertTrue(bought.contains("[Alice] action bar: Purchased."), bought);
		assertTrue(bought.contains(": 4 Peso") && bought.contains(": 1 Diamond"), bought);
		assertEquals(0, alice.getPersistentData().getInt("LostSagaPeso"));
		assertTrue(bought.contains("text \"0\" 37,10"), bought);

		String claimed = game.run("key 256", "join Bob", "inventory", "click 285 120", "screen", "click 400 22", "screen", "inv");
		assertTrue(claimed.contains("[Bob] action bar: Payment claimed."), claimed);
		assertEquals(10, game.player("Bob").getPersistentData().getInt("LostSagaPeso"));
		assertTrue(claimed.contains("text \"10\" 37,10"), claimed);
		String bobInventory = claimed.substring(claimed.lastIndexOf("> inv"));
		assertTrue(bobInventory.contains(": 2 Diamond") && !bobInventory.contains("Peso"), bobInventory);
	}

	// A listing selling a configured gift shows a "?" button that opens its reward info
	// panel with the title, the name and each reward with its chance.
	@Test
	void configuredGiftListingShowsRewardInfoPanel() {
		TestGame game = TestGame.start(world, "lost_saga_item");
		game.run("join Bob", "give marketplayer:empty_gift");
		ServerPlayer bob = game.player("Bob");
		GiftRewardData.applyConfig(bob.getInventory().items.get(0), "Lucky Box", 2,
				List.of(new GiftReward(ResourceLocation.parse("minecraft:diamond"), 3, 1), new GiftReward(ResourceLocation.parse("minecraft:emerald"), 5, 3)),
				bob.registryAccess());
		game.run(LIST_FIRST_SLOT);

		String panel = game.run("key 256", "join Alice", "inventory", "click 285 120", "screen", "click 60 50", "screen", "click 190 50", "screen");
		assertTrue(panel.contains("text \"?\""), panel);
		String shown = panel.substring(panel.lastIndexOf("> screen"));
		assertTrue(shown.contains("Gift > Randomly get one") && shown.contains("Contents"), shown);
		assertTrue(shown.contains("\"Lucky Box\"") && shown.contains("1. 3x Diamond - 25%") && shown.contains("2. 5x Emerald - 75%"), shown);
	}
}
