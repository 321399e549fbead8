/*
 * Single client-to-server packet for every market command: the action string picks a MarketService
 * call, and the other fields are filled in per action. Three strings and four integers travel in a
 * fixed order, and each string has its own length cap. The handler runs on the server thread and,
 * when the sender is a server player, dispatches on the action; unknown actions fall back to a
 * resync. Server listings pack six extra strings into the payload, separated by the U+001F control
 * character.
 */
package net.mcreator.marketplayer.network;

import net.mcreator.marketplayer.MarketplayerMod;
import net.mcreator.marketplayer.market.MarketService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public record MarketActionMessage(String action, String text, String text2, String payload, int int1, int int2, int int3, int int4) implements CustomPacketPayload {
	public static final Type<MarketActionMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("marketplayer", "market_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketActionMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, MarketActionMessage message) -> MarketActionMessage.write(buffer, message), (RegistryFriendlyByteBuf buffer) -> MarketActionMessage.read(buffer));

	/**
	 * Must mirror read: action (max 64), text and text2 (max 256 each), payload (max 32767), then
	 * int1 to int4.
	 */
	public static void write(FriendlyByteBuf buffer, MarketActionMessage message) {
		buffer.writeUtf(message.action, 64);
		buffer.writeUtf(message.text == null ? "" : message.text, 256);
		buffer.writeUtf(message.text2 == null ? "" : message.text2, 256);
		buffer.writeUtf(message.payload == null ? "" : message.payload, 32767);
		buffer.writeInt(message.int1);
		buffer.writeInt(message.int2);
		buffer.writeInt(message.int3);
		buffer.writeInt(message.int4);
	}

	public static MarketActionMessage read(FriendlyByteBuf buffer) {
		return new MarketActionMessage(buffer.readUtf(64), buffer.readUtf(256), buffer.readUtf(256), buffer.readUtf(32767), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt());
	}

	@Override
	public Type<MarketActionMessage> type() {
		return TYPE;
	}

	public static void handle(MarketActionMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				// Each case reads only the fields it needs; for example MOVE_SHOP uses text and
				// int1, and ADD_PLAYER_LISTING uses int1, int2, text and int3.
				switch (message.action) {
					case "REFRESH" -> MarketService.sendSync(player);
					case "CREATE_SERVER_SHOP" -> MarketService.createServerShop(player, message.text, message.text2);
					case "MOVE_SHOP" -> MarketService.moveShop(player, message.text, message.int1);
					case "DELETE_SHOP" -> MarketService.deleteShop(player, message.text);
					case "ADD_SERVER_LISTING" -> {
						String[] parts = splitServerListingPayload(message.payload);
						// Argument order interleaves the fields: text, text2, int1, part 0, int2,
						// int3, parts 1 to 3, int4, then parts 4 and 5.
						MarketService.addServerListing(player, message.text, message.text2, message.int1, parts[0], message.int2, message.int3, parts[1], parts[2], parts[3], message.int4, parts[4], parts[5]);
					}
					case "ADD_PLAYER_LISTING" -> MarketService.addPlayerListing(player, message.int1, message.int2, message.text, message.int3);
					case "BUY" -> MarketService.buy(player, message.text);
					case "RESTOCK" -> MarketService.restock(player, message.text);
					case "DELETE" -> MarketService.deleteListing(player, message.text);
					case "CLAIM" -> MarketService.claimPayments(player);
					// An unrecognised action only resends the market state to the sender.
					default -> MarketService.sendSync(player);
				}
			}
		}).exceptionally(e -> {
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	/**
	 * Returns exactly six strings and pads with empty ones.
	 */
	private static String[] splitServerListingPayload(String payload) {
		String[] out = new String[]{"", "", "", "", "", ""};
		if (payload == null) return out;
		// Limit -1 keeps trailing empty fields, so a, separator, separator, c splits into a,
		// empty, c and is padded to a, empty, c, empty, empty, empty; any parts after the sixth
		// are dropped.
		String[] raw = payload.split("\u001F", -1);
		for (int i = 0; i < Math.min(out.length, raw.length); i++) out[i] = raw[i] == null ? "" : raw[i];
		return out;
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		MarketplayerMod.addNetworkMessage(TYPE, STREAM_CODEC, MarketActionMessage::handle);
	}
}
