// Stand-in for the game's ListTag: an ordered list of tags that all share one type, SNBT form [a,b,c].
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type = TAG_END;

	/** The first element fixes the list's type; a different type is refused, like the game. */
	private void checkType(Tag tag) {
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
		checkType(tag);
		list.add(index, tag);
	}

	public CompoundTag getCompound(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
	}

	@Override
	public ListTag copy() {
		ListTag result = new ListTag();
		for (Tag tag : list)
			result.add(tag.copy());
		return result;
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
