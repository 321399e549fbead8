// Stand-in for the game's NumericTag: base of the number tags, with getters that convert between number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	public abstract long getAsLong();

	public int getAsInt() {
		return (int) getAsLong();
	}

	public byte getAsByte() {
		return (byte) getAsInt();
	}
}
