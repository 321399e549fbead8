package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.marketplayer.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The peso rules with the Lost Saga peso mod loaded. */
class LostSagaPesoCompatTest {
	@TempDir
	Path world;
	private ServerPlayer alice;

	@BeforeEach
	void join() {
		TestGame game = TestGame.start(world, "lost_saga_item");
		game.run("join Alice", "give lost_saga_item:peso 10");
		alice = game.player("Alice");
	}

	private int wallet() {
		return alice.getPersistentData().getInt("LostSagaPeso");
	}

	private void setWallet(int peso) {
		alice.getPersistentData().putInt("LostSagaPeso", peso);
	}

	@Test
	void paymentDrawsTheWalletFirstThenPesoItems() {
		setWallet(4);
		assertEquals(14, LostSagaPesoCompat.countSpendablePeso(alice));
		assertTrue(LostSagaPesoCompat.removeSpendablePeso(alice, 10));
		assertEquals(0, wallet());
		assertEquals(4, LostSagaPesoCompat.countInventoryPeso(alice));

		// A wallet that covers the price leaves the items alone.
		setWallet(20);
		assertTrue(LostSagaPesoCompat.removeSpendablePeso(alice, 5));
		assertEquals(15, wallet());
		assertEquals(4, LostSagaPesoCompat.countInventoryPeso(alice));
	}

	@Test
	void shortBalanceChargesNothing() {
		setWallet(4);
		assertFalse(LostSagaPesoCompat.removeSpendablePeso(alice, 15));
		assertEquals(4, wallet());
		assertEquals(10, LostSagaPesoCompat.countInventoryPeso(alice));
	}

	@Test
	void walletIsRestoredWhenTheItemPartFails() {
		setWallet(4);
		// The same 10-peso stack sits in two slots: it counts as 20, but taking from it empties
		// both slots at once, so removing the item part fails after the wallet was drawn.
		alice.getInventory().items.set(1, alice.getInventory().items.get(0));
		assertFalse(LostSagaPesoCompat.removeSpendablePeso(alice, 24));
		assertEquals(4, wallet());
	}

	@Test
	void walletAndSpendableTotalSaturateAtIntMax() {
		setWallet(Integer.MAX_VALUE - 5);
		assertTrue(LostSagaPesoCompat.addWalletPeso(alice, 10));
		assertEquals(Integer.MAX_VALUE, wallet());
		assertEquals(Integer.MAX_VALUE, LostSagaPesoCompat.countSpendablePeso(alice));
		assertFalse(LostSagaPesoCompat.addWalletPeso(alice, 0));
		assertEquals(Integer.MAX_VALUE, wallet());
	}
}
