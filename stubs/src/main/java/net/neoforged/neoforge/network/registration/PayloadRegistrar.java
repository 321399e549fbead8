// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec and handler, for both
// directions (the mod registers every payload both ways).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
	public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
	}

	/**
	 * One static map is shared by every registrar and keyed by id alone, so the version given to
	 * registrar() is not kept.
	 */
	private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

	public static Registration<?> registration(CustomPacketPayload.Type<?> type) {
		return REGISTERED.get(type.id());
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		if (REGISTERED.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null)
			throw new IllegalStateException("Payload " + type.id() + " is already registered");
		return this;
	}
}
