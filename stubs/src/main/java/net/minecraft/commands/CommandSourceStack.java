// Stand-in for the game's CommandSourceStack: who runs a command, with which permission level, and
// whether its output is shown.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike the game, success and failure messages reach only the player, never operators or the
 * server log.
 */
public record CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel, boolean silent) {
	public CommandSourceStack withPermission(int permissionLevel) {
		return new CommandSourceStack(player, server, permissionLevel, silent);
	}

	public CommandSourceStack withSuppressedOutput() {
		return new CommandSourceStack(player, server, permissionLevel, true);
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public void sendSuccess(Component message) {
		if (!silent && player != null)
			player.displayClientMessage(message, false);
	}

	public void sendFailure(Component message) {
		if (!silent && player != null)
			player.displayClientMessage(message, false);
	}
}
