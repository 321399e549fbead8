// Stand-in for the game's PlayerList: the players online, in the order they joined.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) {
			if (player.getGameProfile().getName().equalsIgnoreCase(name))
				return player;
		}
		return null;
	}
}
