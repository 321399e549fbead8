// Stand-in for the game's LongTag: an immutable long value, SNBT form like 5L.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
	private final long value;

	private LongTag(long value) {
		this.value = value;
	}

	public static LongTag valueOf(long value) {
		return new LongTag(value);
	}

	@Override
	public byte getId() {
		return TAG_LONG;
	}

	@Override
	public LongTag copy() {
		return this;
	}

	@Override
	public long getAsLong() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LongTag other && other.value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return value + "L";
	}
}
