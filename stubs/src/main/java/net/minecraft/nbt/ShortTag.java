// Stand-in for the game's ShortTag: an immutable short value, SNBT form like 5s.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
	private final short value;

	private ShortTag(short value) {
		this.value = value;
	}

	public static ShortTag valueOf(short value) {
		return new ShortTag(value);
	}

	@Override
	public byte getId() {
		return TAG_SHORT;
	}

	@Override
	public ShortTag copy() {
		return this;
	}

	@Override
	public long getAsLong() {
		return value;
	}

	@Override
	public double getAsDouble() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ShortTag other && other.value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return value + "s";
	}
}
