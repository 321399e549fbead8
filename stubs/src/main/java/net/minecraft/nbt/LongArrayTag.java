// Stand-in for the game's LongArrayTag: an array of longs, SNBT form [L;1L,2L].
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
	private final long[] values;

	public LongArrayTag(long[] values) {
		this.values = values;
	}

	/** The stored array itself, not a copy. */
	public long[] getAsLongArray() {
		return values;
	}

	@Override
	public byte getId() {
		return TAG_LONG_ARRAY;
	}

	@Override
	public LongArrayTag copy() {
		return new LongArrayTag(values.clone());
	}

	@Override
	public String getAsString() {
		return toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LongArrayTag other && Arrays.equals(other.values, values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[L;");
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : ",").append(values[i]).append("L");
		return sb.append(']').toString();
	}
}
