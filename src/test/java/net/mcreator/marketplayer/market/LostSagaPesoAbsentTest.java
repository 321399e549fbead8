package net.mcreator.marketplayer.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.mcreator.marketplayer.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without the Lost Saga peso mod (this JVM never loads it) every peso count is 0. */
class LostSagaPesoAbsentTest {
	@TempDir
	Path world;

	@Test
	void withoutThePesoModEveryCountIsZeroAndNothingIsCharged() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give emerald 5");
		ServerPlayer alice = game.player("Alice");
		// A wallet value left in the player's data and a client value are both ignored.
		alice.getPersistentData().putInt("LostSagaPeso", 7);
		PesoWalletClient.clientPeso = 9;

		assertEquals(0, LostSagaPesoCompat.getWalletPeso(alice));
		assertEquals(0, LostSagaPesoCompat.countInventoryPeso(alice));
		assertEquals(0, LostSagaPesoCompat.countSpendablePeso(alice));
		assertEquals(0, LostSagaPesoCompat.countClientSpendablePeso(alice));
		assertEquals(0, LostSagaPesoCompat.clientWalletPeso());
		assertTrue(LostSagaPesoCompat.pesoItemStack().isEmpty());
		assertFalse(LostSagaPesoCompat.isPesoStack(new ItemStack(Items.EMERALD)));
		assertFalse(LostSagaPesoCompat.removeSpendablePeso(alice, 1));
		assertFalse(LostSagaPesoCompat.addWalletPeso(alice, 5));
		assertEquals(7, alice.getPersistentData().getInt("LostSagaPeso"));

		// The Market screen shows no wallet bar.
		String screen = game.run("inventory", "click 285 120", "screen");
		assertTrue(screen.contains("screen opened: Market"), screen);
		assertFalse(screen.contains("Peso") || screen.contains("text \"9\"") || screen.contains("text \"7\""), screen);
	}
}
