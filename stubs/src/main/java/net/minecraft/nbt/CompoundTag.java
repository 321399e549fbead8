// Stand-in for the game's CompoundTag: named tags in insertion order, typed getters with game defaults, SNBT text.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
	private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Override
	public byte getId() {
		return TAG_COMPOUND;
	}

	public Tag put(String key, Tag value) {
		if (value == null)
			throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return tags.put(key, value);
	}

	public void putString(String key, String value) {
		put(key, StringTag.valueOf(value));
	}

	public void putInt(String key, int value) {
		put(key, IntTag.valueOf(value));
	}

	public void putLong(String key, long value) {
		put(key, LongTag.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
	}

	/** Stored as four ints, most significant first. */
	public void putUUID(String key, UUID id) {
		long hi = id.getMostSignificantBits();
		long lo = id.getLeastSignificantBits();
		put(key, new IntArrayTag(new int[] { (int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo }));
	}

	public boolean hasUUID(String key) {
		return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
	}

	public UUID getUUID(String key) {
		int[] a = tags.get(key) instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
		if (a.length != 4)
			throw new IllegalArgumentException("Expected UUID int array of length 4 at " + key + ", got " + a.length);
		return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
	}

	public Tag get(String key) {
		return tags.get(key);
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	public String getString(String key) {
		return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
	}

	private NumericTag number(String key) {
		return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0);
	}

	public int getInt(String key) {
		return number(key).getAsInt();
	}

	public long getLong(String key) {
		return number(key).getAsLong();
	}

	public boolean getBoolean(String key) {
		return number(key).getAsByte() != 0;
	}

	/** The stored compound, or a new empty one (not stored) when missing or another type. */
	public CompoundTag getCompound(String key) {
		return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	/** The stored list when it is empty or holds elementType, else a new empty list (not stored). */
	public ListTag getList(String key, int elementType) {
		if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType))
			return list;
		return new ListTag();
	}

	public void remove(String key) {
		tags.remove(key);
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	@Override
	public CompoundTag copy() {
		CompoundTag result = new CompoundTag();
		tags.forEach((key, value) -> result.tags.put(key, value.copy()));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof CompoundTag other && tags.equals(other.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		// Keys print in insertion order, but the game's SNBT printer sorts them, so text from this
		// stub can list keys in another order.
		for (Map.Entry<String, Tag> entry : tags.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			String key = entry.getKey();
			sb.append(BARE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key));
			sb.append(':').append(entry.getValue());
		}
		return sb.append('}').toString();
	}
}
