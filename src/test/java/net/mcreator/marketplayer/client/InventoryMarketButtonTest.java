package net.mcreator.marketplayer.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryMarketButtonTest {
	@TempDir
	Path world;

	// The Market button of both inventory screens opens the Market screen, which lists
	// the shop of every player who has opened the market.
	@Test
	void marketButtonOpensMarketWithEveryPlayersShop() {
		TestGame game = TestGame.start(world);
		// Survival inventory: panel at (152, 52), button at +126, +61.
		String survival = game.run("join Bob", "inventory", "click 285 120");
		assertTrue(survival.contains("screen opened: Market (MarketGuiScreen)"), survival);

		// Creative inventory: panel at (142, 67), button at +170, +4.
		String creative = game.run("join Alice", "gamemode creative", "inventory", "click 320 75", "screen");
		assertTrue(creative.contains("screen opened: Market (MarketGuiScreen)"), creative);
		assertTrue(creative.contains("text \"Alice\"") && creative.contains("text \"Bob\""), creative);
	}
}
