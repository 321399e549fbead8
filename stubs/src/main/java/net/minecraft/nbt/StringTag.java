// Stand-in for the game's StringTag: an immutable text value, written in SNBT as a double-quoted string.
package net.minecraft.nbt;

public final class StringTag implements Tag {
	private final String value;

	private StringTag(String value) {
		this.value = value;
	}

	public static StringTag valueOf(String value) {
		if (value == null)
			throw new NullPointerException("Null string not allowed");
		return new StringTag(value);
	}

	/** Wraps text in double quotes, putting a backslash before each backslash and double quote. */
	public static String quoteAndEscape(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 2).append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '"')
				sb.append('\\');
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	@Override
	public byte getId() {
		return TAG_STRING;
	}

	@Override
	public StringTag copy() {
		return this;
	}

	public String getAsString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StringTag other && other.value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return quoteAndEscape(value);
	}
}
