// Stand-in for the game's TagParser: reads SNBT text (as written by toString, or by hand) into a CompoundTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
	private static final Pattern INTEGER = Pattern.compile("[-+]?[0-9]+[blBL]?");

	private final String text;
	private int pos;

	private TagParser(String text) {
		this.text = text;
	}

	/** Parses a whole SNBT compound; throws IllegalArgumentException on bad input. */
	public static CompoundTag parseTag(String snbt) {
		// Errors come out as IllegalArgumentException here, where the game's parser throws a
		// command syntax exception.
		TagParser parser = new TagParser(snbt);
		CompoundTag tag = parser.readCompound();
		parser.skipWhitespace();
		if (parser.pos < snbt.length())
			throw parser.error("Unexpected trailing data");
		return tag;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at position " + pos + " of SNBT");
	}

	private void skipWhitespace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private char peek() {
		skipWhitespace();
		if (pos >= text.length())
			throw error("Unexpected end");
		return text.charAt(pos);
	}

	private void expect(char c) {
		if (peek() != c)
			throw error("Expected '" + c + "'");
		pos++;
	}

	/** Steps over a ',' and reports whether one was there. */
	private boolean comma() {
		if (peek() != ',')
			return false;
		pos++;
		return true;
	}

	private static boolean isBareChar(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '+';
	}

	private String readBare() {
		int start = pos;
		while (pos < text.length() && isBareChar(text.charAt(pos)))
			pos++;
		return text.substring(start, pos);
	}

	private String readQuoted() {
		char quote = text.charAt(pos++);
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length())
				throw error("Unclosed quoted string");
			char c = text.charAt(pos++);
			if (c == quote)
				return sb.toString();
			if (c == '\\') {
				if (pos >= text.length())
					throw error("Unclosed quoted string");
				c = text.charAt(pos++);
				if (c != '\\' && c != quote)
					throw error("Invalid escape \\" + c);
			}
			sb.append(c);
		}
	}

	private String readKey() {
		char c = peek();
		if (c == '"' || c == '\'')
			return readQuoted();
		String key = readBare();
		if (key.isEmpty())
			throw error("Expected key");
		return key;
	}

	private Tag readValue() {
		char c = peek();
		if (c == '{')
			return readCompound();
		if (c == '[')
			return readListOrArray();
		if (c == '"' || c == '\'')
			return StringTag.valueOf(readQuoted());
		String token = readBare();
		if (token.isEmpty())
			throw error("Expected value");
		return typeBare(token);
	}

	/** Turns an unquoted token into a whole number, a true/false byte, or else a string. */
	private static Tag typeBare(String token) {
		try {
			// Only plain, b and l suffixed whole numbers become numbers here, so 5s or 1.5 stays a
			// string, where the game reads a short or a double.
			if (INTEGER.matcher(token).matches()) {
				char last = Character.toLowerCase(token.charAt(token.length() - 1));
				String digits = Character.isDigit(last) ? token : token.substring(0, token.length() - 1);
				if (last == 'b')
					return ByteTag.valueOf(Byte.parseByte(digits));
				if (last == 'l')
					return LongTag.valueOf(Long.parseLong(digits));
				return IntTag.valueOf(Integer.parseInt(digits));
			}
		} catch (NumberFormatException e) {
			// Out of range for its type: kept as a string, like the game.
		}
		if (token.equalsIgnoreCase("true"))
			return ByteTag.valueOf((byte) 1);
		if (token.equalsIgnoreCase("false"))
			return ByteTag.valueOf((byte) 0);
		return StringTag.valueOf(token);
	}

	private CompoundTag readCompound() {
		expect('{');
		CompoundTag tag = new CompoundTag();
		while (peek() != '}') {
			String key = readKey();
			expect(':');
			tag.put(key, readValue());
			if (!comma())
				break;
		}
		expect('}');
		return tag;
	}

	private Tag readListOrArray() {
		expect('[');
		Tag result;
		// Only [I; arrays are read; [B;1b] fails with "Expected ']'" here, though the game reads
		// byte and long arrays.
		if (text.startsWith("I;", pos)) {
			pos += 2;
			result = readIntArray();
		} else {
			ListTag list = new ListTag();
			while (peek() != ']') {
				Tag value = readValue();
				if (!list.isEmpty() && value.getId() != list.getElementType())
					throw error("Mixed types in list");
				list.add(value);
				if (!comma())
					break;
			}
			result = list;
		}
		expect(']');
		return result;
	}

	/** Reads the ints of an [I;...] array, up to (not including) the ']'. */
	private IntArrayTag readIntArray() {
		List<Integer> values = new ArrayList<>();
		while (peek() != ']') {
			if (!(readValue() instanceof IntTag value))
				throw error("Expected an int in [I;] array");
			values.add(value.getAsInt());
			if (!comma())
				break;
		}
		return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
	}
}
