// Stand-in for the game's GameType.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE;

	public static GameType byName(String name) {
		return valueOf(name.toUpperCase(java.util.Locale.ROOT));
	}
}
