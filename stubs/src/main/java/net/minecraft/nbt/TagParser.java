// Stand-in for the game's TagParser: reads SNBT text (as written by toString, or by hand) into a CompoundTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
	private static final int MAX_DEPTH = 512;
	private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
	private static final Pattern FLOAT = Pattern.compile(DECIMAL + "f", Pattern.CASE_INSENSITIVE);
	private static final Pattern DOUBLE = Pattern.compile(DECIMAL + "d", Pattern.CASE_INSENSITIVE);
	private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+|[0-9]+(?=e))(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
	private static final Pattern INTEGER = Pattern.compile("[-+]?[0-9]+[bslBSL]?");

	private final String text;
	private int pos;
	private int depth;

	private TagParser(String text) {
		this.text = text;
	}

	/** Parses a whole SNBT compound; throws IllegalArgumentException on bad input. */
	public static CompoundTag parseTag(String snbt) {
		if (snbt == null)
			throw new IllegalArgumentException("SNBT text is null");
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
				if (c == 'n')
					c = '\n';
				else if (c == 't')
					c = '\t';
				else if (c == 'r')
					c = '\r';
				else if (c != '\\' && c != '"' && c != '\'')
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

	/** Turns an unquoted token into a number, a true/false byte, or else a string. */
	private static Tag typeBare(String token) {
		try {
			if (FLOAT.matcher(token).matches())
				return FloatTag.valueOf(Float.parseFloat(token.substring(0, token.length() - 1)));
			if (DOUBLE.matcher(token).matches())
				return DoubleTag.valueOf(Double.parseDouble(token.substring(0, token.length() - 1)));
			if (INTEGER.matcher(token).matches()) {
				char last = Character.toLowerCase(token.charAt(token.length() - 1));
				String digits = Character.isDigit(last) ? token : token.substring(0, token.length() - 1);
				if (last == 'b')
					return ByteTag.valueOf(Byte.parseByte(digits));
				if (last == 's')
					return ShortTag.valueOf(Short.parseShort(digits));
				if (last == 'l')
					return LongTag.valueOf(Long.parseLong(digits));
				return IntTag.valueOf(Integer.parseInt(digits));
			}
			if (DOUBLE_PLAIN.matcher(token).matches())
				return DoubleTag.valueOf(Double.parseDouble(token));
		} catch (NumberFormatException e) {
			// Out of range for its type: kept as a string, like the game.
		}
		if (token.equalsIgnoreCase("true"))
			return ByteTag.valueOf((byte) 1);
		if (token.equalsIgnoreCase("false"))
			return ByteTag.valueOf((byte) 0);
		return StringTag.valueOf(token);
	}

	private void enter() {
		if (++depth > MAX_DEPTH)
			throw error("Too deeply nested");
	}

	private CompoundTag readCompound() {
		expect('{');
		enter();
		CompoundTag tag = new CompoundTag();
		while (peek() != '}') {
			String key = readKey();
			expect(':');
			tag.put(key, readValue());
			if (!comma())
				break;
		}
		expect('}');
		depth--;
		return tag;
	}

	private Tag readListOrArray() {
		expect('[');
		enter();
		Tag result;
		if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
			char kind = text.charAt(pos);
			pos += 2;
			result = readArray(kind);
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
		depth--;
		return result;
	}

	/** Reads the numbers of a [B;...], [I;...] or [L;...] array, up to (not including) the ']'. */
	private Tag readArray(char kind) {
		long min = kind == 'B' ? Byte.MIN_VALUE : kind == 'I' ? Integer.MIN_VALUE : Long.MIN_VALUE;
		long max = kind == 'B' ? Byte.MAX_VALUE : kind == 'I' ? Integer.MAX_VALUE : Long.MAX_VALUE;
		List<Long> values = new ArrayList<>();
		while (peek() != ']') {
			Tag value = readValue();
			if (!(value instanceof NumericTag number) || value instanceof FloatTag || value instanceof DoubleTag)
				throw error("Expected a whole number in [" + kind + ";] array");
			long v = number.getAsLong();
			if (v < min || v > max)
				throw error("Number out of range in [" + kind + ";] array");
			values.add(v);
			if (!comma())
				break;
		}
		if (kind == 'I')
			return new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
		if (kind == 'L')
			return new LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
		byte[] bytes = new byte[values.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = values.get(i).byteValue();
		return new ByteArrayTag(bytes);
	}
}
