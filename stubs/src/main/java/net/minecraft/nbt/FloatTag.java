// Stand-in for the game's FloatTag: an immutable float value, SNBT form like 5.0f.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
	private final float value;

	private FloatTag(float value) {
		this.value = value;
	}

	public static FloatTag valueOf(float value) {
		return new FloatTag(value);
	}

	@Override
	public byte getId() {
		return TAG_FLOAT;
	}

	@Override
	public FloatTag copy() {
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
		return o instanceof FloatTag other && Float.compare(other.value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(value);
	}

	@Override
	public String toString() {
		return value + "f";
	}
}
