package net.mcreator.marketplayer.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.gift.GiftRewardData.GiftReward;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reward containers as a player meets them in the stand-in game. Screens: gift editor 356 x 230 at
 * (62, 20), gift roll 220 x 160 at (130, 33), ticket choice 300 x 202 at (90, 34).
 */
class GiftJobsTest {
	private static final ResourceLocation DIAMOND = ResourceLocation.parse("minecraft:diamond");
	private static final ResourceLocation GOLD = ResourceLocation.parse("minecraft:gold_ingot");

	@TempDir
	Path world;

	// The creative inventory shows the "Market Player" tab holding the three containers in order.
	@Test
	void creativeTabHoldsTheThreeContainersInOrder() {
		TestGame game = TestGame.start(world);
		String shown = game.run("join Alice", "gamemode creative", "inventory", "screen");
		int tab = shown.indexOf("text \"Market Player\"");
		int gift = shown.indexOf("item marketplayer:empty_gift", tab);
		int ticket = shown.indexOf("item marketplayer:empty_ticket", tab);
		int bundle = shown.indexOf("item marketplayer:empty_bundle", tab);
		assertTrue(tab >= 0 && tab < gift && gift < ticket && ticket < bundle, shown);
	}

	// Survival right-click does nothing; in creative the editor refuses the default name, no
	// reward and an empty hand, then saves name, skin and the picked reward onto the held stack.
	@Test
	void creativeRightClickConfiguresTheHeldGiftInTheEditor() {
		TestGame game = TestGame.start(world);
		String survival = game.run("join Alice", "give marketplayer:empty_gift 2", "use");
		assertFalse(survival.contains("screen opened"), survival);

		String opened = game.run("gamemode creative", "use", "click 310 230", "screen");
		assertTrue(opened.contains("screen opened: Gift Editor (GiftGuiScreen)"), opened);
		assertTrue(opened.contains("text \"Gift name must be changed from Empty Gift.\""), opened);

		List<String> rename = new ArrayList<>(List.of("click 119 46"));
		rename.addAll(Collections.nCopies(10, "key 259"));
		rename.addAll(List.of("type Lucky Box", "click 310 230", "screen"));
		String noReward = game.run(rename.toArray(String[]::new));
		assertTrue(noReward.contains("text \"Add at least one valid reward.\""), noReward);

		// Add Item, the picker's Diamond, amount 5 and chance 70, skin 3, then OK with an empty hand.
		List<String> edit = new ArrayList<>(List.of("click 170 108", "click 107 103", "click 290 132", "key 259", "type 5", "click 335 132"));
		edit.addAll(Collections.nCopies(3, "key 259"));
		edit.addAll(List.of("type 70", "click 161 75", "hotbar 2", "click 310 230"));
		String emptyHand = game.run(edit.toArray(String[]::new));
		assertTrue(emptyHand.contains("[Alice] action bar: Hold Empty Gift, Empty Ticket, or Empty Bundle while saving."), emptyHand);

		String saved = game.run("hotbar 1", "click 310 230", "inv");
		assertTrue(saved.contains("[Alice] action bar: Gift configured.") && saved.contains("screen closed: Gift Editor"), saved);
		assertTrue(saved.contains("slot 0 (held): 2 Lucky Box"), saved);
		ItemStack held = game.player("Alice").getMainHandItem();
		assertTrue(GiftRewardData.isConfiguredGift(held));
		assertEquals(3, GiftRewardData.skin(held));
		GiftReward reward = GiftRewardData.rewardsFromStack(held).get(0);
		assertEquals(List.of(DIAMOND, 5, 70), List.of(reward.itemId(), reward.count(), reward.chance()));
	}

	// The picker's inventory list hides the light block but keeps other items whose id holds "light".
	@Test
	void pickerHidesTheLightBlockOnly() {
		TestGame game = TestGame.start(world);
		for (String path : List.of("light", "light_blue_wool"))
			Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new BlockItem(new Item.Properties()));
		// Add Item, then the picker's My Inventory button at (236, 49).
		String shown = game.run("join Alice", "gamemode creative", "give marketplayer:empty_gift", "give light", "give light_blue_wool", "use",
				"click 170 108", "click 245 58", "screen");
		assertTrue(shown.contains("item minecraft:light_blue_wool") && !shown.contains("item minecraft:light "), shown);
	}

	// A gift gives its reward and rolls for 44 client ticks before revealing it; Use Again takes
	// the next gift of the same configuration until none is left.
	@Test
	void giftRollsItsRewardAndUseAgainTakesTheNextGift() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give marketplayer:empty_gift 3");
		configure(game.player("Alice"), "Lucky Box", new GiftReward(DIAMOND, 2, 40));

		String rolling = game.run("use", "tick 43", "screen");
		assertTrue(rolling.contains("screen opened: Gift Roll (GiftRollScreen)"), rolling);
		assertTrue(rolling.contains("text \"Rolling Gift...\"") && !rolling.contains("Use Again"), rolling);
		String revealed = game.run("tick 1", "screen", "inv");
		assertTrue(revealed.contains("text \"Reward Obtained\"") && revealed.contains("text \"Diamond\""), revealed);
		assertTrue(revealed.contains("text \"Use Again\""), revealed);
		assertTrue(revealed.contains("slot 0 (held): 2 Lucky Box") && revealed.contains("slot 1: 2 Diamond"), revealed);

		String again = game.run("click 240 163", "tick 44", "screen", "inv");
		assertTrue(again.contains("text \"Use Again\"") && again.contains("slot 1: 4 Diamond"), again);
		String last = game.run("click 240 163", "tick 44", "screen", "inv");
		assertTrue(last.contains("text \"Reward Obtained\"") && !last.contains("Use Again"), last);
		assertTrue(last.contains("slot 1: 6 Diamond") && !last.contains("Lucky Box"), last);
	}

	// A bundle gives every reward and is used up.
	@Test
	void bundleGivesEveryReward() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give marketplayer:empty_bundle 2");
		configure(game.player("Alice"), "Starter Kit", new GiftReward(DIAMOND, 3, 1), new GiftReward(GOLD, 2, 1));
		String used = game.run("use", "inv");
		assertTrue(used.contains("slot 0 (held): 1 Starter Kit"), used);
		assertTrue(used.contains("3 Diamond") && used.contains("2 Gold Ingot"), used);
	}

	// A ticket opens the choice screen; the chosen frame's reward is given and one ticket taken.
	@Test
	void ticketGivesTheChosenRewardForOneTicket() {
		TestGame game = TestGame.start(world);
		game.run("join Alice", "give marketplayer:empty_ticket 2");
		configure(game.player("Alice"), "Pick One", new GiftReward(DIAMOND, 1, 1), new GiftReward(GOLD, 4, 1));
		String choice = game.run("use", "screen");
		assertTrue(choice.contains("screen opened: Ticket Choice (TicketChoiceScreen)"), choice);
		assertTrue(choice.contains("item minecraft:diamond") && choice.contains("item minecraft:gold_ingot"), choice);

		// Second frame at (244, 77), then Choose at (199, 209).
		String chosen = game.run("click 260 95", "click 240 218", "inv");
		assertTrue(chosen.contains("screen closed: Ticket Choice"), chosen);
		assertTrue(chosen.contains("slot 0 (held): 1 Pick One") && chosen.contains("4 Gold Ingot") && !chosen.contains("Diamond"), chosen);
	}

	// The tooltips show the edit hint while unconfigured, then the pool with chances or the contents.
	@Test
	void tooltipsShowEditHintThenRewards() {
		TestGame game = TestGame.start(world);
		String unconfigured = game.run("join Alice", "give marketplayer:empty_ticket", "tooltip");
		assertTrue(unconfigured.contains("tooltip: Empty Ticket | Creative right click: edit ticket."), unconfigured);

		configure(game.player("Alice"), "Pick One", new GiftReward(DIAMOND, 2, 1), new GiftReward(GOLD, 4, 1));
		String ticket = game.run("hotbar 1", "tooltip");
		assertTrue(ticket.contains("tooltip: Pick One | Contains: | • Diamond x2 | • Gold Ingot x4"), ticket);

		game.run("give marketplayer:empty_gift", "hotbar 2");
		configure(game.player("Alice"), "Lucky Box", new GiftReward(DIAMOND, 2, 30), new GiftReward(GOLD, 1, 70));
		String gift = game.run("hotbar 2", "tooltip");
		assertTrue(gift.contains("tooltip: Lucky Box | Reward pool: | • Diamond x2  30% | • Gold Ingot x1  70%"), gift);
	}

	/** Configures the server player's held container, as the editor's save does. */
	private static void configure(ServerPlayer player, String name, GiftReward... rewards) {
		GiftRewardData.applyConfig(player.getMainHandItem(), name, 1, List.of(rewards), player.registryAccess());
	}
}
