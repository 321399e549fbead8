// Stand-in for the Lost Saga peso mod's wallet: the balance is the player's persistent int LostSagaPeso,
// and syncPeso hands it to that player's client.
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

public final class PesoWalletSystem {
	private PesoWalletSystem() {
	}

	public static void syncPeso(ServerPlayer player) {
		int peso = player.getPersistentData().getInt("LostSagaPeso");
		player.connection.deliver(PacketFlow.CLIENTBOUND, () -> PesoWalletClient.clientPeso = peso);
	}
}
