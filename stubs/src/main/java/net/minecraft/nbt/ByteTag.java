// Stand-in for the game's ByteTag: an immutable byte value, SNBT form like 5b.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
	private ByteTag(byte value) {
		super(value, "b");
	}

	public static ByteTag valueOf(byte value) {
		return new ByteTag(value);
	}

	@Override
	public byte getId() {
		return TAG_BYTE;
	}
}
