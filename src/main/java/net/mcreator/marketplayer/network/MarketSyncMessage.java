/*
 * Sends a full snapshot of the market from the server to one player and loads it into
 * ClientMarketCache when it arrives. send builds the snapshot with toClientTag and delivers it
 * through PacketDistributor, and the codec moves the compound as a single NBT value. The snapshot
 * holds an admin flag, the player's pending count from MarketService.pendingCount, and every shop
 * and listing saved with the player's registry access. Each sync therefore carries all shops and
 * listings, not only the changes.
 */
package net.mcreator.marketplayer.network;

import net.mcreator.marketplayer.MarketplayerMod;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketSavedData;
import net.mcreator.marketplayer.market.MarketService;
import net.mcreator.marketplayer.market.MarketShop;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public record MarketSyncMessage(CompoundTag data) implements CustomPacketPayload {
	public static final Type<MarketSyncMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("marketplayer", "market_sync"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketSyncMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, MarketSyncMessage message) -> MarketSyncMessage.write(buffer, message), (RegistryFriendlyByteBuf buffer) -> MarketSyncMessage.read(buffer));

	public static void send(ServerPlayer player, MarketSavedData data, boolean admin) {
		PacketDistributor.sendToPlayer(player, new MarketSyncMessage(toClientTag(player, data, admin)));
	}

	/**
	 * Keys are Admin (boolean), PendingCount (int), and Shops and Listings (lists of saved
	 * compounds); with two shops and three listings, the lists hold two and three entries, and
	 * empty maps give empty lists.
	 */
	public static CompoundTag toClientTag(ServerPlayer player, MarketSavedData data, boolean admin) {
		// The player's registry provider is passed to each MarketShop.save and MarketListing.save
		// call.
		HolderLookup.Provider registries = player.registryAccess();
		CompoundTag tag = new CompoundTag();
		tag.putBoolean("Admin", admin);
		tag.putInt("PendingCount", MarketService.pendingCount(data, player.getUUID()));
		ListTag shops = new ListTag();
		for (MarketShop shop : data.shops.values()) shops.add(shop.save(registries));
		tag.put("Shops", shops);
		ListTag listings = new ListTag();
		for (MarketListing listing : data.listings.values()) listings.add(listing.save(registries));
		tag.put("Listings", listings);
		return tag;
	}

	public static void write(FriendlyByteBuf buffer, MarketSyncMessage message) {
		buffer.writeNbt(message.data == null ? new CompoundTag() : message.data);
	}

	public static MarketSyncMessage read(FriendlyByteBuf buffer) {
		// readNbt can return null; an empty compound is used instead, so the client loader always
		// receives a tag.
		CompoundTag data = buffer.readNbt();
		return new MarketSyncMessage(data == null ? new CompoundTag() : data);
	}

	@Override
	public Type<MarketSyncMessage> type() {
		return TYPE;
	}

	public static void handle(MarketSyncMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Ignored unless client-bound; the client player's registry access decodes the saved
			// entries.
			if (context.flow() == PacketFlow.CLIENTBOUND)
				ClientMarketCache.loadFromTag(message.data, context.player().registryAccess());
		}).exceptionally(e -> {
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		MarketplayerMod.addNetworkMessage(TYPE, STREAM_CODEC, MarketSyncMessage::handle);
	}
}
