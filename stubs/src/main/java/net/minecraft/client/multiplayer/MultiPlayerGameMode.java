// Stand-in for the game's MultiPlayerGameMode: a menu button click sent to the server's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
	private final Minecraft minecraft;

	public MultiPlayerGameMode(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void handleInventoryButtonClick(int containerId, int buttonId) {
		ServerPlayer player = minecraft.getConnection().getPlayer();
		minecraft.getConnection().deliver(PacketFlow.SERVERBOUND, () -> {
			if (player.containerMenu != null && player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player)) {
				// As in the game: changes are sent when the click was handled, for the menu open after it
				// (a click may close the menu, which leaves none here).
				if (player.containerMenu.clickMenuButton(player, buttonId) && player.containerMenu != null)
					player.containerMenu.broadcastChanges();
			}
		});
	}
}
