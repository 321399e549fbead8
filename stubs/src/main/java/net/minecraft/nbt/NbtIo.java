// Stand-in for the game's NbtIo: a simple binary form for the network, an int byte length then the SNBT text as UTF-8.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class NbtIo {
	private NbtIo() {
	}

	/** Writes the tag; a null tag is written as length -1. IO errors come out as UncheckedIOException. */
	public static void write(CompoundTag tag, DataOutput out) {
		try {
			if (tag == null) {
				out.writeInt(-1);
				return;
			}
			byte[] bytes = tag.toString().getBytes(StandardCharsets.UTF_8);
			out.writeInt(bytes.length);
			out.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads what write wrote; gives null for a null tag. IO errors come out as UncheckedIOException. */
	public static CompoundTag read(DataInput in) {
		try {
			int length = in.readInt();
			if (length == -1)
				return null;
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return TagParser.parseTag(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
