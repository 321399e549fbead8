// Stand-in for the game's IntTag: an immutable int value, SNBT form like 5.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
	private IntTag(int value) {
		super(value, "");
	}

	public static IntTag valueOf(int value) {
		return new IntTag(value);
	}

	@Override
	public byte getId() {
		return TAG_INT;
	}
}
