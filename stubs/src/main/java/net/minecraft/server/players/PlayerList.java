// Stand-in for the game's PlayerList: the players online, in the order they joined, and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();
	/**
	 * Operators are UUIDs kept only in memory with no per-player level, unlike the game's saved op
	 * list.
	 */
	private final Set<UUID> ops = new HashSet<>();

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

	public void op(GameProfile profile) {
		ops.add(profile.getId());
	}

	public boolean isOp(GameProfile profile) {
		return ops.contains(profile.getId());
	}
}
