// The stand-in game: loads the mods as the launcher does, starts one world with its server and a
// client, and reads typed commands from standard input, one a line, as a person at the keyboard.
// Options: --world DIR (default run/world), --mods ID[,ID] (optional mods to load, e.g. lost_saga_item).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModLoader;

public class Main {
	private final MinecraftServer server;
	private final Minecraft minecraft = new Minecraft();
	private int mouseX;
	private int mouseY;
	private boolean mouseDown;

	public Main(Path world) {
		this.server = new MinecraftServer(world);
	}

	public static void main(String[] args) throws Exception {
		Path world = Path.of("run", "world");
		List<String> mods = new ArrayList<>();
		// Only --world and --mods, each paired with a value; a trailing option without one is
		// skipped and an unknown option throws, whereas the game's launcher entry point ignores
		// unrecognized options.
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--world"))
				world = Path.of(args[i + 1]);
			else if (args[i].equals("--mods"))
				mods.addAll(Arrays.asList(args[i + 1].split(",")));
			else
				throw new IllegalArgumentException("Unknown option " + args[i]);
		}
		ModLoader.load(mods);
		Main game = new Main(world);
		System.out.println("world " + world + " started; mods loaded");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.isBlank() && !line.startsWith("#") && !game.run(line.trim()))
				break;
		}
		game.server.saveAll();
	}

	public MinecraftServer server() {
		return server;
	}

	public Minecraft minecraft() {
		return minecraft;
	}

	/** Runs one typed command and every packet it sends; false after quit. */
	public boolean run(String line) {
		String[] args = line.split("\\s+");
		System.out.println("> " + line);
		try {
			if (!args[0].equals("join") && !args[0].equals("quit") && minecraft.player == null)
				throw new IllegalArgumentException("join a player first");
			// Commands take the place of the keyboard and mouse the game reads through GLFW; each
			// runs to the end, with its packets delivered, before the next line is read.
			switch (args[0]) {
				case "join" -> join(args[1]);
				case "gamemode" -> serverPlayer().setGameMode(GameType.byName(args[1]));
				case "op" -> server.getPlayerList().op(serverPlayer().getGameProfile());
				case "give" -> onServer(player -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(2),
						"give @s " + args[1] + (args.length > 2 ? " " + Integer.parseInt(args[2]) : "")));
				case "hotbar" -> hotbar(Integer.parseInt(args[1]));
				case "use" -> use(args.length > 1 && args[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
				case "inventory" -> openInventory();
				case "click" -> {
					int button = args.length > 3 ? Integer.parseInt(args[3]) : 0;
					moveMouse(args);
					screen().mouseClicked(mouseX, mouseY, button);
					Connection.runPending();
					if (minecraft.screen != null)
						minecraft.screen.mouseReleased(mouseX, mouseY, button);
				}
				case "drag" -> {
					if (!mouseDown)
						screen().mouseClicked(mouseX, mouseY, 0);
					mouseDown = true;
					int fromX = mouseX;
					int fromY = mouseY;
					moveMouse(args);
					screen().mouseDragged(mouseX, mouseY, 0, mouseX - fromX, mouseY - fromY);
				}
				case "release" -> {
					moveMouse(args);
					mouseDown = false;
					screen().mouseReleased(mouseX, mouseY, 0);
				}
				case "scroll" -> {
					moveMouse(args);
					screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(args[3]));
				}
				case "key" -> key(Integer.parseInt(args[1]));
				case "type" -> {
					for (char c : line.substring(line.indexOf(' ') + 1).toCharArray())
						screen().charTyped(c, 0);
				}
				case "screen" -> {
					if (args.length > 2)
						moveMouse(args);
					render();
				}
				case "tick" -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1);
				case "tooltip" -> System.out.println("tooltip: " + String.join(" | ",
						Screen.getTooltipFromItem(minecraft, minecraft.player.getMainHandItem()).stream().map(Component::getString).toList()));
				case "inv" -> printInventory();
				case "save" -> server.saveAll();
				case "quit" -> {
					return false;
				}
				default -> throw new IllegalArgumentException("unknown command " + args[0]);
			}
			Connection.runPending();
			// The game draws the open screen every frame, so a frame always comes between two inputs.
			if (minecraft.screen != null)
				minecraft.screen.render(new GuiGraphics(minecraft), mouseX, mouseY, 0.0f);
		} catch (RuntimeException e) {
			System.out.println("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
		}
		return true;
	}

	/** Joins a new player or takes the keyboard to one already in the world. */
	private void join(String name) {
		if (minecraft.player != null) {
			minecraft.setScreen(null);
			minecraft.player.connection.attachClient(null);
		}
		ServerPlayer player = server.join(name);
		minecraft.player = new LocalPlayer(minecraft.level, player.connection);
		System.out.println(name + " is at the keyboard (" + player.getGameMode().name().toLowerCase() + ")");
	}

	private ServerPlayer serverPlayer() {
		return minecraft.player.connection.getPlayer();
	}

	private void onServer(java.util.function.Consumer<ServerPlayer> work) {
		ServerPlayer player = serverPlayer();
		player.connection.deliver(PacketFlow.SERVERBOUND, () -> work.accept(player));
	}

	private Screen screen() {
		if (minecraft.screen == null)
			throw new IllegalStateException("no screen is open");
		return minecraft.screen;
	}

	private void moveMouse(String[] args) {
		mouseX = Integer.parseInt(args[1]);
		mouseY = Integer.parseInt(args[2]);
	}

	private void hotbar(int slot) {
		if (slot < 1 || slot > 9)
			throw new IllegalArgumentException("hotbar slot is 1 to 9");
		minecraft.player.getInventory().selected = slot - 1;
		onServer(player -> player.getInventory().selected = slot - 1);
	}

	/** Uses the held item on the client, then on the server, which puts the returned stack in the hand. */
	private void use(InteractionHand hand) {
		ItemStack held = minecraft.player.getItemInHand(hand);
		if (held.isEmpty())
			throw new IllegalStateException("nothing in that hand");
		held.getItem().use(minecraft.level, minecraft.player, hand);
		onServer(player -> {
			ItemStack stack = player.getItemInHand(hand);
			if (stack.isEmpty())
				return;
			InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
			if (result.getObject() != stack)
				player.setItemInHand(hand, result.getObject());
		});
	}

	private void openInventory() {
		minecraft.setScreen(minecraft.player.isCreative() ? new CreativeModeInventoryScreen(minecraft.player) : new InventoryScreen(minecraft.player));
	}

	private void key(int keyCode) {
		if (minecraft.screen != null)
			minecraft.screen.keyPressed(keyCode, 0, 0);
		else if (minecraft.options.keyInventory.matches(keyCode, 0))
			openInventory();
	}

	private void tick(int count) {
		// Server and client tick in turn on one thread, with packets delivered after each, where
		// the game's integrated server ticks on a thread of its own.
		for (int i = 0; i < count; i++) {
			server.tickServer();
			Connection.runPending();
			minecraft.tick();
			Connection.runPending();
		}
	}

	private void render() {
		GuiGraphics graphics = new GuiGraphics(minecraft);
		screen().render(graphics, mouseX, mouseY, 0.0f);
		for (String drawn : graphics.drawn)
			System.out.println("  " + drawn);
	}

	private void printInventory() {
		var inventory = minecraft.player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (!stack.isEmpty())
				System.out.println("  slot " + slot + (slot == inventory.selected ? " (held)" : "") + ": " + stack.getCount() + " " + stack.getHoverName().getString());
		}
	}
}
