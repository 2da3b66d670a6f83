// Stand-in for Minecraft's NBT Tag: the type ids and the binary payload each tag writes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    void write(DataOutput output) throws IOException;

    static Tag read(byte id, DataInput input, NbtAccounter accounter) throws IOException {
        // Every tag is charged a flat 8 bytes here, where the game charges each tag type its own
        // size.
        accounter.accountBytes(8);
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(input.readByte());
            case TAG_INT -> IntTag.valueOf(input.readInt());
            case TAG_LONG -> LongTag.valueOf(input.readLong());
            case TAG_DOUBLE -> DoubleTag.valueOf(input.readDouble());
            case TAG_BYTE_ARRAY -> {
                byte[] values = new byte[accounter.accountArray(input.readInt(), 1)];
                input.readFully(values);
                yield new ByteArrayTag(values);
            }
            case TAG_STRING -> StringTag.valueOf(input.readUTF());
            case TAG_LIST -> ListTag.read(input, accounter);
            case TAG_COMPOUND -> CompoundTag.read(input, accounter);
            case TAG_INT_ARRAY -> {
                int[] values = new int[accounter.accountArray(input.readInt(), 4)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                yield new IntArrayTag(values);
            }
            // Short, float, long-array and end ids land here and throw, where the game reads all
            // of them.
            default -> throw new IOException("Invalid tag id: " + id);
        };
    }
}
