// Stand-in for the game's IntTag: an immutable int value, SNBT form like 5.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
	private final int value;

	private IntTag(int value) {
		this.value = value;
	}

	public static IntTag valueOf(int value) {
		return new IntTag(value);
	}

	@Override
	public byte getId() {
		return TAG_INT;
	}

	@Override
	public IntTag copy() {
		return this;
	}

	@Override
	public long getAsLong() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntTag other && other.value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
