/*
 * Server-to-client packet carrying one short alert text, capped at 128 characters. On the client
 * the handler stores the text in ClientMarketCache and sets its alert tick count to 110. When the
 * text is null or blank, a default message is stored instead.
 */
package net.mcreator.marketplayer.network;

import net.mcreator.marketplayer.MarketplayerMod;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public record MarketAlertMessage(String text) implements CustomPacketPayload {
	public static final Type<MarketAlertMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("marketplayer", "market_alert"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketAlertMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, MarketAlertMessage message) -> MarketAlertMessage.write(buffer, message), (RegistryFriendlyByteBuf buffer) -> MarketAlertMessage.read(buffer));

	/**
	 * A null text is written as empty, and the client then replaces it with the default message.
	 */
	public static void write(FriendlyByteBuf buffer, MarketAlertMessage message) {
		buffer.writeUtf(message.text == null ? "" : message.text, 128);
	}

	public static MarketAlertMessage read(FriendlyByteBuf buffer) {
		return new MarketAlertMessage(buffer.readUtf(128));
	}

	@Override
	public Type<MarketAlertMessage> type() {
		return TYPE;
	}

	public static void handle(MarketAlertMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Acts only on client-bound delivery, so a copy received by the server changes
			// nothing.
			if (context.flow() == PacketFlow.CLIENTBOUND) {
				ClientMarketCache.alertText = message.text == null || message.text.isBlank() ? "Not Enough resource!" : message.text;
				// Both fields are overwritten, so a newer alert replaces the text and count of any
				// earlier one.
				ClientMarketCache.alertTicks = 110;
			}
		}).exceptionally(e -> {
			// An exception in the queued work disconnects the connection, with the exception
			// message as the reason.
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		MarketplayerMod.addNetworkMessage(TYPE, STREAM_CODEC, MarketAlertMessage::handle);
	}
}
