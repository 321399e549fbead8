// Stand-in for the game's client: the player at the keyboard and their level, the open screen (printed
// as it opens and closes), font, options, window, resources and the connection to the server.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
	private static Minecraft instance;
	public final Font font = new Font();
	public final Options options = new Options();
	private final Window window = new Window();
	public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
	public final ClientLevel level = new ClientLevel();
	public LocalPlayer player;
	public Screen screen;

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public ResourceManager getResourceManager() {
		return ResourceManager.CLASSPATH;
	}

	public Connection getConnection() {
		return player == null ? null : player.connection;
	}

	/**
	 * Prints each screen as it opens and closes, which the game does not; null simply clears here,
	 * where the game may put up the title or death screen instead.
	 */
	public void setScreen(Screen screen) {
		if (this.screen != null) {
			this.screen.removed();
			System.out.println("screen closed: " + this.screen.getTitle().getString());
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
			System.out.println("screen opened: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
		}
	}

	/**
	 * Only the open screen ticks here; the game's tick also runs the level, the player and much
	 * more.
	 */
	public void tick() {
		if (screen != null)
			screen.tick();
	}
}
