// Stand-in for the game's ByteTag: an immutable byte value, SNBT form like 5b.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
	private final byte value;

	private ByteTag(byte value) {
		this.value = value;
	}

	public static ByteTag valueOf(byte value) {
		return new ByteTag(value);
	}

	@Override
	public byte getId() {
		return TAG_BYTE;
	}

	@Override
	public ByteTag copy() {
		return this;
	}

	@Override
	public long getAsLong() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteTag other && other.value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return value + "b";
	}
}
