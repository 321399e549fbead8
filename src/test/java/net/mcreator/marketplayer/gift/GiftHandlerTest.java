/*
 * Tests GiftHandler's gift, ticket and editor flows by calling its static methods directly on a
 * player in a fresh test world. Before each test a TestGame starts on a temporary world and joins
 * Alice, and after each test pending connection work is run inside TestGame.printed. Results are
 * checked three ways: the container menu left open on Alice, item counts through TestGame.count,
 * and the action bar text that TestGame.printed captures. Most stacks come from configured, which
 * goes through GiftRewardData.applyConfig, so they carry a real configuration with its own id.
 */
package net.mcreator.marketplayer.gift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.TestGame;
import net.mcreator.marketplayer.gift.GiftRewardData.GiftReward;
import net.mcreator.marketplayer.init.MarketplayerModItems;
import net.mcreator.marketplayer.world.inventory.GiftRollMenu;
import net.mcreator.marketplayer.world.inventory.TicketChoiceMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GiftHandlerTest {
	private static final ResourceLocation DIAMOND = ResourceLocation.parse("minecraft:diamond");
	private static final ResourceLocation GOLD = ResourceLocation.parse("minecraft:gold_ingot");

	@TempDir
	Path world;
	/**
	 * Set again before every test by join, so each test works on the Alice of its own new game.
	 */
	private ServerPlayer alice;

	@BeforeEach
	void join() {
		TestGame game = TestGame.start(world);
		game.run("join Alice");
		alice = game.player("Alice");
	}

	// The menus opened here reach the client of this test's game only, not the next one's.
	@AfterEach
	void deliverPending() {
		TestGame.printed(Connection::runPending);
	}

	// A chance of 0 still weighs 1: against a chance of 3 it comes up about a quarter of the time
	// (400 rolls: expected 100, standard deviation 8.7; equal weights would give 200, weight 0 none).
	@Test
	void weightedPickGivesAZeroChanceRewardWeightOne() {
		ItemStack gift = new ItemStack(MarketplayerModItems.EMPTY_GIFT.get(), 2);
		// The configuration is written as raw custom data rather than through applyConfig, so that
		// a Chance of 0 can be stored as it is.
		gift.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag("{MPGiftConfigured:1b,MPGiftConfigId:\"weights\","
				+ "MPGiftRewards:[{Item:\"minecraft:diamond\",Count:1,Chance:0},{Item:\"minecraft:emerald\",Count:1,Chance:3}]}")));
		for (int i = 0; i < 400; i++) {
			// Each round puts a fresh copy of the two-gift stack in the main hand, so every use
			// starts from the same stack whatever earlier uses did to it.
			alice.setItemInHand(InteractionHand.MAIN_HAND, gift.copy());
			assertTrue(GiftHandler.useGift(alice, alice.getMainHandItem(), InteractionHand.MAIN_HAND));
		}
		int diamonds = TestGame.count(alice, Items.DIAMOND);
		// The total of 400 shows that each use gave exactly one reward item, either a diamond or
		// an emerald.
		assertEquals(400, diamonds + TestGame.count(alice, Items.EMERALD));
		// With p = 1/4 over 400 rolls the standard deviation is sqrt(400 x 0.25 x 0.75) ≈ 8.7, so
		// the bounds 50 and 150 lie about 5.8 deviations from 100, while 200 and 0 both fall
		// outside them.
		assertTrue(diamonds >= 50 && diamonds <= 150, "diamonds: " + diamonds);
	}

	@Test
	void useAgainTakesAnotherGiftOfTheSameConfigurationOnly() {
		// Two gifts in one stack, each rolling its single reward of 2 diamonds.
		ItemStack gift = configured(MarketplayerModItems.EMPTY_GIFT.get(), 2, new GiftReward(DIAMOND, 2, 1));
		// Same content, another configuration: never taken by Use Again.
		ItemStack other = configured(MarketplayerModItems.EMPTY_GIFT.get(), 1, new GiftReward(DIAMOND, 2, 1));
		alice.getInventory().setItem(0, gift);
		alice.getInventory().setItem(5, other);

		assertTrue(GiftHandler.useGift(alice, gift, InteractionHand.MAIN_HAND));
		GiftRollMenu menu = assertInstanceOf(GiftRollMenu.class, alice.containerMenu);
		assertTrue(menu.canUseAgain());
		assertEquals(2, menu.getRewardCount());

		// Use Again takes the second gift from slot 0, which leaves that slot empty; 4 diamonds
		// means 2 per use.
		assertTrue(GiftHandler.useAgain(alice, menu));
		assertTrue(alice.getInventory().getItem(0).isEmpty());
		assertEquals(4, TestGame.count(alice, Items.DIAMOND));
		// Slot 5 still holds a gift with the same rewards, yet Use Again is off, because it goes
		// by configuration id, not by content.
		assertFalse(menu.canUseAgain());

		// The refused call takes nothing: slot 5 keeps its gift and the diamond count stays at 4.
		assertFalse(GiftHandler.useAgain(alice, menu));
		assertEquals(1, alice.getInventory().getItem(5).getCount());
		assertEquals(4, TestGame.count(alice, Items.DIAMOND));
	}

	@Test
	void ticketChoiceChecksTheIndexAndTakesOneTicket() {
		// Reward index 0 is 1 diamond and index 1 is 4 gold ingots; the stack holds two tickets.
		ItemStack tickets = configured(MarketplayerModItems.EMPTY_TICKET.get(), 2, new GiftReward(DIAMOND, 1, 1), new GiftReward(GOLD, 4, 1));
		alice.setItemInHand(InteractionHand.MAIN_HAND, tickets);
		assertTrue(GiftHandler.useTicket(alice, tickets, InteractionHand.MAIN_HAND));
		TicketChoiceMenu menu = assertInstanceOf(TicketChoiceMenu.class, alice.containerMenu);
		// Opening the choice menu takes no ticket yet; only a valid choice does.
		assertEquals(2, tickets.getCount());

		// Index 2 equals the number of rewards and -1 is below zero; both are refused without
		// taking a ticket.
		assertFalse(GiftHandler.chooseTicketReward(alice, 2, menu));
		assertFalse(GiftHandler.chooseTicketReward(alice, -1, menu));
		assertEquals(2, tickets.getCount());

		// Choosing index 1 gives the 4 gold ingots and takes one of the two tickets.
		assertTrue(GiftHandler.chooseTicketReward(alice, 1, menu));
		assertEquals(1, tickets.getCount());
		assertEquals(4, TestGame.count(alice, Items.GOLD_INGOT));
		assertEquals(0, TestGame.count(alice, Items.DIAMOND));
		// The choice is spent: a second one gives nothing.
		assertFalse(GiftHandler.chooseTicketReward(alice, 0, menu));

		// Opened, but the ticket is gone before the choice.
		assertTrue(GiftHandler.useTicket(alice, tickets, InteractionHand.MAIN_HAND));
		// Emptying the hand after the menu opened leaves no ticket to take, so the choice must
		// fail with a message and give no diamond.
		alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		String refused = TestGame.printed(() -> assertFalse(GiftHandler.chooseTicketReward(alice, 0, (TicketChoiceMenu) alice.containerMenu)));
		assertTrue(refused.contains("Ticket not found in inventory."), refused);
		assertEquals(0, TestGame.count(alice, Items.DIAMOND));
	}

	@Test
	void configureGiftChecksCreativeContainerNameAndRewards() {
		List<GiftReward> diamond = List.of(new GiftReward(DIAMOND, 3, 1));
		alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarketplayerModItems.EMPTY_GIFT.get()));
		assertFalse(GiftHandler.configureGift(alice, "Lucky Box", 1, diamond));
		assertFalse(GiftRewardData.isConfigured(alice.getMainHandItem()));

		alice.setGameMode(GameType.CREATIVE);
		// The default-name check ignores case: "EMPTY GIFT" is refused like "Empty Gift".
		assertRefused("Gift name must be changed from Empty Gift.", "EMPTY GIFT", diamond);
		assertRefused("Gift must contain at least one reward.", "Lucky Box", List.of());
		alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarketplayerModItems.EMPTY_TICKET.get()));
		assertRefused("Ticket name must be changed from Empty Ticket.", "empty ticket", diamond);
		alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
		// A plain diamond is not a reward container, so a valid name and rewards are still
		// refused.
		assertRefused("Hold Empty Gift, Empty Ticket, or Empty Bundle while saving.", "Lucky Box", diamond);

		// The editor opened from the off hand saves onto the off hand's container.
		alice.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(MarketplayerModItems.EMPTY_BUNDLE.get()));
		GiftHandler.openEditor(alice, InteractionHand.OFF_HAND);
		// The main hand still holds the plain diamond refused above, so success shows the save
		// went to the off hand that openEditor was given.
		String saved = TestGame.printed(() -> assertTrue(GiftHandler.configureGift(alice, "Kit", 9, diamond)));
		assertTrue(saved.contains("Bundle configured."), saved);
		ItemStack bundle = alice.getOffhandItem();
		assertTrue(GiftRewardData.isConfiguredBundle(bundle));
		// The requested skin 9 is cut to 5, the highest skin a bundle takes.
		assertEquals(5, GiftRewardData.skin(bundle));
		assertEquals("Kit", GiftRewardData.configuredName(bundle));
	}

	/**
	 * Checks one refusal: configureGift returns false, prints exactly this line on Alice's action
	 * bar, and leaves the main-hand stack matching its copy from before the call.
	 */
	private void assertRefused(String message, String name, List<GiftReward> rewards) {
		ItemStack before = alice.getMainHandItem().copy();
		String printed = TestGame.printed(() -> assertFalse(GiftHandler.configureGift(alice, name, 1, rewards)));
		assertTrue(printed.contains("[Alice] action bar: " + message), printed);
		assertTrue(ItemStack.matches(before, alice.getMainHandItem()));
	}

	/**
	 * The name "Configured" is valid for every container type and the skin is 1; every call stores
	 * a new configuration id even for equal rewards.
	 */
	private static ItemStack configured(Item item, int count, GiftReward... rewards) {
		ItemStack stack = new ItemStack(item, count);
		GiftRewardData.applyConfig(stack, "Configured", 1, List.of(rewards));
		return stack;
	}
}
