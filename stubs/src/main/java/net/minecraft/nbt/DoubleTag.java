// Stand-in for the game's DoubleTag: an immutable double value, SNBT form like 5.0d.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
	private final double value;

	private DoubleTag(double value) {
		this.value = value;
	}

	public static DoubleTag valueOf(double value) {
		return new DoubleTag(value);
	}

	@Override
	public byte getId() {
		return TAG_DOUBLE;
	}

	@Override
	public DoubleTag copy() {
		return this;
	}

	// Whole-number getters round down, like the game.
	@Override
	public long getAsLong() {
		return (long) Math.floor(value);
	}

	@Override
	public int getAsInt() {
		return (int) Math.floor(value);
	}

	@Override
	public double getAsDouble() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DoubleTag other && Double.compare(other.value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	@Override
	public String toString() {
		return value + "d";
	}
}
