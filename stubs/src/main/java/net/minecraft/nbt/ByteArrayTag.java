// Stand-in for the game's ByteArrayTag: an array of bytes, SNBT form [B;1b,2b].
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
	private final byte[] values;

	public ByteArrayTag(byte[] values) {
		this.values = values;
	}

	/** The stored array itself, not a copy. */
	public byte[] getAsByteArray() {
		return values;
	}

	@Override
	public byte getId() {
		return TAG_BYTE_ARRAY;
	}

	@Override
	public ByteArrayTag copy() {
		return new ByteArrayTag(values.clone());
	}

	@Override
	public String getAsString() {
		return toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteArrayTag other && Arrays.equals(other.values, values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[B;");
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : ",").append(values[i]).append("b");
		return sb.append(']').toString();
	}
}
