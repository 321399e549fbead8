// Stand-in for the game's NumericTag: base of the number tags, with getters that convert between number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	public abstract long getAsLong();

	public abstract double getAsDouble();

	public int getAsInt() {
		return (int) getAsLong();
	}

	public short getAsShort() {
		return (short) getAsInt();
	}

	public byte getAsByte() {
		return (byte) getAsInt();
	}

	public float getAsFloat() {
		return (float) getAsDouble();
	}

	@Override
	public String getAsString() {
		return toString();
	}
}
