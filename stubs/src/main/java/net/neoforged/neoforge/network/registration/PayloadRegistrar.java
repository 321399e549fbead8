// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec, handler and directions.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
	public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
			boolean toClient, boolean toServer) {
		public boolean allows(PacketFlow flow) {
			return flow == PacketFlow.CLIENTBOUND ? toClient : toServer;
		}
	}

	private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

	public static Registration<?> registration(CustomPacketPayload.Type<?> type) {
		return REGISTERED.get(type.id());
	}

	private <T extends CustomPacketPayload> PayloadRegistrar register(CustomPacketPayload.Type<T> type, Registration<T> registration) {
		if (REGISTERED.putIfAbsent(type.id(), registration) != null)
			throw new IllegalStateException("Payload " + type.id() + " is already registered");
		return this;
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		return register(type, new Registration<>(codec, handler, true, false));
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		return register(type, new Registration<>(codec, handler, false, true));
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		return register(type, new Registration<>(codec, handler, true, true));
	}
}
