// Stand-in for the game's integrated server: one world folder, the players who joined, the commands,
// and a tick that sends changed menu data to the clients.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.nio.file.Path;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final ServerLevel overworld;
	private final PlayerList playerList = new PlayerList();
	private final Commands commands = new Commands();

	public MinecraftServer(Path worldFolder) {
		this.overworld = new ServerLevel(this, worldFolder);
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Commands getCommands() {
		return commands;
	}

	/** A player joins with the offline-mode UUID of their name, so they keep it across restarts. */
	public ServerPlayer join(String name) {
		ServerPlayer player = playerList.getPlayerByName(name);
		if (player == null) {
			UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			player = new ServerPlayer(this, overworld, new GameProfile(id, name));
			playerList.getPlayers().add(player);
		}
		return player;
	}

	public void tickServer() {
		for (ServerPlayer player : playerList.getPlayers()) {
			if (player.containerMenu != null)
				player.containerMenu.broadcastChanges();
		}
	}

	public void saveAll() {
		overworld.getDataStorage().save();
	}
}
