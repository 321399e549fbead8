/*
 * Sets up the mod's entry point: the constructor attaches the item, tab, menu, gift roll and
 * ticket choice registers to the mod event bus and subscribes to payload registration. Network
 * messages collect in a static map through addNetworkMessage. When the payload handlers event
 * fires, registerNetworking hands each one to the registrar as a bidirectional play payload and
 * then closes the map, so a later addNetworkMessage call throws.
 */
package net.mcreator.marketplayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.mcreator.marketplayer.init.MarketplayerGiftRollRegistry;
import net.mcreator.marketplayer.init.MarketplayerModItems;
import net.mcreator.marketplayer.init.MarketplayerModMenus;
import net.mcreator.marketplayer.init.MarketplayerModTabs;
import net.mcreator.marketplayer.init.MarketplayerTicketChoiceRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("marketplayer")
public class MarketplayerMod {
	public static final String MODID = "marketplayer";
	/**
	 * LinkedHashMap keeps insertion order, so payloads reach the registrar in the order they were
	 * added; adding the same type twice keeps only the later codec and handler.
	 */
	private static final Map<CustomPacketPayload.Type<?>, NetworkMessage<?>> MESSAGES = new LinkedHashMap<>();
	/**
	 * Set only after every stored message has been registered, so a late addition fails loudly
	 * instead of sitting in the map unregistered.
	 */
	private static boolean networkingRegistered = false;

	public MarketplayerMod(IEventBus modEventBus) {
		// Every deferred register of the mod is attached here; a register left off the bus never
		// fills its holders.
		MarketplayerModItems.REGISTRY.register(modEventBus);
		MarketplayerModTabs.REGISTRY.register(modEventBus);
		MarketplayerModMenus.REGISTRY.register(modEventBus);
		MarketplayerGiftRollRegistry.REGISTRY.register(modEventBus);
		MarketplayerTicketChoiceRegistry.REGISTRY.register(modEventBus);
		modEventBus.addListener(RegisterPayloadHandlersEvent.class, this::registerNetworking);
	}

	private record NetworkMessage<T extends CustomPacketPayload>(StreamCodec<RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
	}

	/**
	 * Called by each message during common setup; the messages are registered when the payload
	 * handlers event fires, which comes after it.
	 */
	public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> id, StreamCodec<RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		if (networkingRegistered)
			throw new IllegalStateException("Cannot register new network messages after networking has been registered");
		MESSAGES.put(id, new NetworkMessage<>(codec, handler));
	}

	private void registerNetworking(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar(MODID);
		// Both directions are registered; each handler checks the side it runs on itself.
		MESSAGES.forEach((id, message) -> registerBidirectional(registrar, id, message));
		networkingRegistered = true;
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void registerBidirectional(PayloadRegistrar registrar, CustomPacketPayload.Type<?> id, NetworkMessage<T> message) {
		// The cast restores the type parameter lost by the wildcard map key; it holds because
		// addNetworkMessage stores each codec and handler under the Type of the same T.
		registrar.playBidirectional((CustomPacketPayload.Type<T>) id, message.codec(), message.handler());
	}
}
