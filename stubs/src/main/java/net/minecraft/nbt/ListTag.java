// Stand-in for the game's ListTag: an ordered list of tags that all share one type, SNBT form [a,b,c].
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type = TAG_END;

	public ListTag() {
	}

	/** The first element fixes the list's type; a different type is refused, like the game. */
	private void checkType(Tag tag) {
		if (tag == null)
			throw new IllegalArgumentException("Null tag in list");
		if (type != TAG_END && tag.getId() != type)
			throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
		type = tag.getId();
	}

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	/** The type of the elements, or 0 when empty. */
	public byte getElementType() {
		return type;
	}

	@Override
	public Tag get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void add(int index, Tag tag) {
		Objects.checkIndex(index, list.size() + 1);
		checkType(tag);
		list.add(index, tag);
	}

	@Override
	public Tag set(int index, Tag tag) {
		Objects.checkIndex(index, list.size());
		checkType(tag);
		return list.set(index, tag);
	}

	@Override
	public Tag remove(int index) {
		Tag old = list.remove(index);
		if (list.isEmpty())
			type = TAG_END;
		return old;
	}

	public CompoundTag getCompound(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
	}

	public String getString(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
	}

	/** Only an IntTag element gives its value, like the game; anything else gives 0. */
	public int getInt(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof IntTag i ? i.getAsInt() : 0;
	}

	@Override
	public ListTag copy() {
		ListTag result = new ListTag();
		for (Tag tag : list)
			result.add(tag.copy());
		return result;
	}

	@Override
	public String getAsString() {
		return toString();
	}

	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof ListTag other && list.equals(other.list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++)
			sb.append(i == 0 ? "" : ",").append(list.get(i));
		return sb.append(']').toString();
	}
}
