// Stand-in for the game's LocalPlayer: the client's own copy of the player at the keyboard.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
	public final Connection connection;

	public LocalPlayer(ClientLevel level, Connection connection) {
		super(level, connection.getPlayer().getGameProfile());
		this.connection = connection;
		getInventory().replaceWith(connection.getPlayer().getInventory());
		getAbilities().instabuild = connection.getPlayer().getAbilities().instabuild;
		connection.attachClient(this);
	}

	/** The client knows the game mode through the abilities the server sent. */
	@Override
	public boolean isCreative() {
		return getAbilities().instabuild;
	}

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		System.out.println("[" + getGameProfile().getName() + "] " + (actionBar ? "action bar: " : "chat: ") + message.getString());
	}

	@Override
	public void drop(ItemStack stack, boolean includeThrowerName) {
	}

	/** Tells the server to close its menu and closes the screen here. */
	@Override
	public void closeContainer() {
		connection.deliver(PacketFlow.SERVERBOUND, () -> connection.getPlayer().doCloseContainer());
		clientSideCloseContainer();
	}

	public void clientSideCloseContainer() {
		containerMenu = null;
		Minecraft.getInstance().setScreen(null);
	}
}
