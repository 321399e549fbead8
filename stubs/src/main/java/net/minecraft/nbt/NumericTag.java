// Stand-in for the game's NumericTag: base of the number tags (byte, int, long), holding the value as a
// long, with getters that convert between the number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	private final long value;
	private final String suffix;

	NumericTag(long value, String suffix) {
		this.value = value;
		this.suffix = suffix;
	}

	public long getAsLong() {
		return value;
	}

	public int getAsInt() {
		return (int) value;
	}

	public byte getAsByte() {
		return (byte) value;
	}

	/** Number tags never change, so a copy is the tag itself. */
	@Override
	public NumericTag copy() {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((NumericTag) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return value + suffix;
	}
}
