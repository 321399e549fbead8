// Stand-in for NeoForge's PacketDistributor: sends a payload over the client's connection or a player's.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
	private PacketDistributor() {
	}

	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		Minecraft.getInstance().getConnection().send(payload, PacketFlow.SERVERBOUND);
		for (CustomPacketPayload more : payloads)
			Minecraft.getInstance().getConnection().send(more, PacketFlow.SERVERBOUND);
	}

	/**
	 * NeoForge packs two or more clientbound payloads into one bundle packet; this stub sends each
	 * one separately.
	 */
	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		player.connection.send(payload, PacketFlow.CLIENTBOUND);
		for (CustomPacketPayload more : payloads)
			player.connection.send(more, PacketFlow.CLIENTBOUND);
	}
}
