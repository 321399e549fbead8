// Stand-in for the game's FriendlyByteBuf: the game's string, int, NBT and block position encodings over
// a netty buffer. Strings are a VarInt byte length and UTF-8, capped in characters like the game.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
	public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public FriendlyByteBuf writeUtf(String value) {
		return writeUtf(value, DEFAULT_MAX_STRING_LENGTH);
	}

	public FriendlyByteBuf writeUtf(String value, int maxLength) {
		// Oversized strings raise IllegalArgumentException in this stub, where the game's buffer
		// throws netty encoder and decoder exceptions.
		if (value.length() > maxLength)
			throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String readUtf() {
		return readUtf(DEFAULT_MAX_STRING_LENGTH);
	}

	public String readUtf(int maxLength) {
		int length = readVarInt();
		if (length > maxLength * 3 || length < 0)
			throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		String value = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
		if (value.length() > maxLength)
			throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
		return value;
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			source.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35)
				throw new IllegalArgumentException("VarInt too big");
			byte b = source.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
				return value;
		}
	}

	public FriendlyByteBuf writeInt(int value) {
		source.writeInt(value);
		return this;
	}

	public int readInt() {
		return source.readInt();
	}

	public FriendlyByteBuf writeNbt(CompoundTag tag) {
		NbtIo.write(tag, new DataOutputStream(new ByteBufOutputStream(source)));
		return this;
	}

	public CompoundTag readNbt() {
		return NbtIo.read(new DataInputStream(new ByteBufInputStream(source)));
	}

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		// Twelve bytes as three ints here, unlike the game, which packs the position into one
		// long.
		source.writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
		return this;
	}

	public BlockPos readBlockPos() {
		return new BlockPos(source.readInt(), source.readInt(), source.readInt());
	}
}
