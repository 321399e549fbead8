/*
 * Carries a gift setup from a client to the server: a name, an integer skin value and an NBT
 * compound whose "Rewards" list holds the reward entries. The codec writes and reads the three
 * fields in a fixed order and replaces a null name or null data with empty values. Registration at
 * common setup ties the type, codec and handler together. On the server the handler parses the
 * rewards against the sender's registries and passes them, with the name and skin, to
 * GiftHandler.configureGift.
 */
package net.mcreator.marketplayer.network;

import java.util.List;

import net.mcreator.marketplayer.MarketplayerMod;
import net.mcreator.marketplayer.gift.GiftHandler;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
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
public record GiftConfigMessage(String name, int skin, CompoundTag data) implements CustomPacketPayload {
	public static final Type<GiftConfigMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("marketplayer", "gift_config"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GiftConfigMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, GiftConfigMessage message) -> GiftConfigMessage.write(buffer, message), (RegistryFriendlyByteBuf buffer) -> GiftConfigMessage.read(buffer));

	/**
	 * Field order must match read: name first, then skin, then the compound.
	 */
	public static void write(FriendlyByteBuf buffer, GiftConfigMessage message) {
		// A null name is written as the empty string, and a name longer than 64 characters makes
		// encoding throw.
		buffer.writeUtf(message.name == null ? "" : message.name, 64);
		buffer.writeInt(message.skin);
		buffer.writeNbt(message.data == null ? new CompoundTag() : message.data);
	}

	public static GiftConfigMessage read(FriendlyByteBuf buffer) {
		String name = buffer.readUtf(64);
		int skin = buffer.readInt();
		CompoundTag data = buffer.readNbt();
		return new GiftConfigMessage(name, skin, data == null ? new CompoundTag() : data);
	}

	@Override
	public Type<GiftConfigMessage> type() {
		return TYPE;
	}

	public static void handle(GiftConfigMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				// getList returns an empty list when the key is missing or does not hold a list of
				// compounds, so the gift may end up with no rewards.
				ListTag rewards = message.data == null ? new ListTag() : message.data.getList("Rewards", Tag.TAG_COMPOUND);
				List<GiftRewardData.GiftReward> parsedRewards = GiftRewardData.rewardsFromTag(rewards, player.registryAccess());
				GiftHandler.configureGift(player, message.name, message.skin, parsedRewards);
			}
		}).exceptionally(e -> {
			// An exception in the queued work ends the sender's connection, with the exception
			// message as the reason.
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		MarketplayerMod.addNetworkMessage(TYPE, STREAM_CODEC, GiftConfigMessage::handle);
	}
}
