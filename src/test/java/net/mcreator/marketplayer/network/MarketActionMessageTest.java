/*
 * Tests the network message that carries market actions: an action string, two texts, a payload
 * and four ints. The codec must round-trip every field, turn null strings into empty ones and
 * enforce length caps when writing and when reading. For ADD_SERVER_LISTING, the payload sent
 * through the server handler is split into up to six parts. Those parts become a stored server
 * listing, with the message's texts and ints filling in the shop, a fallback sell item, the counts
 * and the stock.
 */
package net.mcreator.marketplayer.network;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketNbtUtil;
import net.mcreator.marketplayer.market.MarketService;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MarketActionMessage codec and the joined server listing payload of ADD_SERVER_LISTING. */
class MarketActionMessageTest {
	/**
	 * Separator joining the parts of an ADD_SERVER_LISTING payload.
	 */
	private static final String SEP = "\u001F";

	@TempDir
	Path world;

	/**
	 * Built-in registry access is enough because the message holds only strings and ints.
	 */
	private static RegistryFriendlyByteBuf encode(MarketActionMessage message) {
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
		MarketActionMessage.STREAM_CODEC.encode(buffer, message);
		return buffer;
	}

	/**
	 * The four ints are fixed at 1, 2, 3 and 4 so that only the strings vary.
	 */
	private static MarketActionMessage message(String action, String text, String text2, String payload) {
		return new MarketActionMessage(action, text, text2, payload, 1, 2, 3, 4);
	}

	// Every field comes back as written, a null text or payload as "".
	@Test
	void writeReadRoundTrip() {
		// Covers a non-ASCII character, a separator inside the payload and both int extremes.
		MarketActionMessage sent = new MarketActionMessage("ADD_PLAYER_LISTING", "minecraft:diamond", "é text", "a" + SEP + "b", 7, -2, Integer.MAX_VALUE, Integer.MIN_VALUE);
		assertEquals(sent, MarketActionMessage.STREAM_CODEC.decode(encode(sent)));

		// Null strings come back as "", so the result equals a message built with empty strings.
		MarketActionMessage empty = MarketActionMessage.STREAM_CODEC.decode(encode(message("REFRESH", null, null, null)));
		assertEquals(message("REFRESH", "", "", ""), empty);
	}

	// Action up to 64 characters, texts up to 256, payload up to 32767; one more fails to encode,
	// and a longer action written by someone else is refused on read.
	@Test
	void lengthCaps() {
		// Each string is exactly at its cap, so this must still round-trip.
		MarketActionMessage longest = message("a".repeat(64), "t".repeat(256), "u".repeat(256), "p".repeat(32767));
		assertEquals(longest, MarketActionMessage.STREAM_CODEC.decode(encode(longest)));
		assertThrows(RuntimeException.class, () -> encode(message("a".repeat(65), "", "", "")));
		assertThrows(RuntimeException.class, () -> encode(message("BUY", "t".repeat(257), "", "")));
		assertThrows(RuntimeException.class, () -> encode(message("BUY", "", "u".repeat(257), "")));
		assertThrows(RuntimeException.class, () -> encode(message("BUY", "", "", "p".repeat(32768))));

		// A buffer written by hand with a cap of 100, so a 65-character action gets past writing
		// and must be rejected when read.
		RegistryFriendlyByteBuf forged = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
		forged.writeUtf("a".repeat(65), 100);
		forged.writeUtf("").writeUtf("").writeUtf("");
		// Four ints after the three remaining strings, in the same field order the codec uses.
		forged.writeInt(0).writeInt(0).writeInt(0).writeInt(0);
		assertThrows(RuntimeException.class, () -> MarketActionMessage.STREAM_CODEC.decode(forged));
		// After all the failures above, encoding an ordinary message still works.
		assertDoesNotThrow(() -> encode(message("BUY", "", "", "")));
	}

	// ADD_SERVER_LISTING carries price id, command, display name, icon, sell stack and price stack
	// joined with \u001F: all six are used, missing ones are empty, extra ones are ignored.
	@Test
	void addServerListingPayloadParts() {
		TestGame game = TestGame.start(world);
		game.run("join Admin", "gamemode creative", "op");
		ServerPlayer admin = game.player("Admin");
		MarketService.createServerShop(admin, "Server", "");
		String shopId = game.market().shops.values().stream().filter(s -> s.serverShop).findFirst().orElseThrow().id;

		// The named gold stack is saved to SNBT and sent as "stack:" plus that text, as the
		// sell-stack part.
		ItemStack named = new ItemStack(Items.GOLD_INGOT);
		named.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky Gold"));
		CompoundTag parent = new CompoundTag();
		MarketNbtUtil.saveStack(parent, "Stack", named, admin.registryAccess());
		// Price diamond, empty command, display name, emerald icon, sell stack, and an empty
		// price-stack part.
		String six = String.join(SEP, "minecraft:diamond", "", "Gold Pack", "minecraft:emerald", "stack:" + parent, "");
		String fewer = "minecraft:emerald" + SEP + "give @buyer diamond 1";
		String more = String.join(SEP, "minecraft:diamond", "", "Seven", "", "", "", "extra");
		for (String payload : List.of(six, fewer, more))
			PacketDistributor.sendToServer(new MarketActionMessage("ADD_SERVER_LISTING", shopId, "minecraft:iron_ingot", payload, 3, 2, 4, -1));
		// Runs the server handler for the three messages in the order they were sent.
		Connection.runPending();

		List<MarketListing> listings = List.copyOf(game.market().listings.values());
		assertEquals(3, listings.size());
		MarketListing full = listings.get(0);
		assertEquals("Gold Pack", full.displayName);
		assertEquals("minecraft:emerald", full.iconValue);
		assertEquals("", full.command);
		assertEquals(Items.GOLD_INGOT, full.sellStack.getItem());
		assertEquals("Lucky Gold", full.sellStack.getHoverName().getString());
		// The sell count comes from the first int, 3, not from the saved stack's count of 1.
		assertEquals(3, full.sellStack.getCount());
		assertEquals(Items.DIAMOND, full.priceStack.getItem());
		assertEquals(2, full.priceStack.getCount());
		assertEquals(4, full.stock);

		// Only two parts: the price is emerald and the command is kept. The other parts are empty,
		// so the sell item falls back to iron ingot from text2.
		MarketListing short2 = listings.get(1);
		assertEquals(Items.EMERALD, short2.priceStack.getItem());
		assertEquals("give @buyer diamond 1", short2.command);
		assertTrue(short2.displayName.isEmpty() && short2.iconValue.isEmpty());
		assertEquals(Items.IRON_INGOT, short2.sellStack.getItem());

		// The seventh part is ignored, and the empty sell-stack part again gives iron ingot.
		MarketListing long7 = listings.get(2);
		assertEquals("Seven", long7.displayName);
		assertEquals(Items.DIAMOND, long7.priceStack.getItem());
		assertEquals(Items.IRON_INGOT, long7.sellStack.getItem());
	}
}
