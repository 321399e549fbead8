package net.mcreator.marketplayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.mcreator.marketplayer.market.MarketSavedData;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModLoader;

/**
 * The stand-in game driven by typed commands, as a player drives it. The mods load once per JVM
 * (surefire forks one per test class), with the optional mods the first start names.
 */
public final class TestGame {
	private static boolean loaded;
	public final Main game;

	private TestGame(Path world) {
		this.game = new Main(world);
	}

	public static TestGame start(Path world, String... optionalMods) {
		if (!loaded) {
			ModLoader.load(List.of(optionalMods));
			loaded = true;
		}
		return new TestGame(world);
	}

	/** Runs the commands and returns what the game printed meanwhile. */
	public String run(String... commands) {
		return printed(() -> {
			for (String command : commands)
				game.run(command);
		});
	}

	/** Runs the action and returns what the game printed meanwhile (messages, drops, screens). */
	public static String printed(Runnable action) {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(console);
		}
		String text = printed.toString(StandardCharsets.UTF_8);
		console.print(text);
		return text;
	}

	/** How many of the item the player holds, anywhere in the inventory. */
	public static int count(Player player, Item item) {
		int total = 0;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (player.getInventory().getItem(slot).getItem() == item)
				total += player.getInventory().getItem(slot).getCount();
		}
		return total;
	}

	public ServerPlayer player(String name) {
		return game.server().getPlayerList().getPlayerByName(name);
	}

	public MarketSavedData market() {
		return MarketSavedData.get(game.server().overworld());
	}
}
