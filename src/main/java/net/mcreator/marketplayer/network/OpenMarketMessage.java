/*
 * Empty client-to-server request that opens the market screen for the sender. The codec writes
 * nothing and read builds a fresh instance, so only the packet type matters. On the server the
 * handler opens a MarketGuiMenu titled "Market" and then sends the current market state through
 * MarketService.sendSync.
 */
package net.mcreator.marketplayer.network;

import net.mcreator.marketplayer.MarketplayerMod;
import net.mcreator.marketplayer.market.MarketService;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public record OpenMarketMessage() implements CustomPacketPayload {
	public static final Type<OpenMarketMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("marketplayer", "open_market"));
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenMarketMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, OpenMarketMessage message) -> OpenMarketMessage.write(buffer, message), (RegistryFriendlyByteBuf buffer) -> OpenMarketMessage.read(buffer));

	public static void write(FriendlyByteBuf buffer, OpenMarketMessage message) {
	}

	public static OpenMarketMessage read(FriendlyByteBuf buffer) {
		return new OpenMarketMessage();
	}

	@Override
	public Type<OpenMarketMessage> type() {
		return TYPE;
	}

	public static void handle(OpenMarketMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer serverPlayer) {
				// The server-side menu is built with null extra data, while the writer below puts
				// the player's block position into the open-menu packet for the client side.
				serverPlayer.openMenu(new SimpleMenuProvider((id, inv, player) -> new MarketGuiMenu(id, inv, null),
						Component.literal("Market")),
						buf -> buf.writeBlockPos(serverPlayer.blockPosition()));
				// The sync follows the open so the client cache holds current shops and listings
				// for the new screen.
				MarketService.sendSync(serverPlayer);
			}
		}).exceptionally(e -> {
			// An exception in the queued work disconnects the sender, with the exception message
			// as the reason.
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		MarketplayerMod.addNetworkMessage(TYPE, STREAM_CODEC, OpenMarketMessage::handle);
	}
}
