// Stand-in for Minecraft's CompoundTag: named tags, with the typed getters returning defaults when absent.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag.copy(), tag -> {
        if (tag instanceof CompoundTag compound) {
            return compound.copy();
        }
        throw new IllegalArgumentException("Not a compound tag: " + tag);
    });
    /**
     * Insertion order is kept, so keys are written in the order they were put, whereas Minecraft's
     * hash map writes them in hash order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * Only the nesting depth is counted here, while Minecraft also charges the quota for each
     * compound and each key it reads.
     */
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        accounter.pushDepth();
        CompoundTag compound = new CompoundTag();
        byte id;
        while ((id = input.readByte()) != TAG_END) {
            String key = input.readUTF();
            compound.tags.put(key, Tag.read(id, input, accounter));
        }
        accounter.popDepth();
        return compound;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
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

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    /**
     * Private here, though putByte is public in Minecraft.
     */
    private void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putByteArray(String key, byte[] value) {
        put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public void putUUID(String key, UUID value) {
        putIntArray(key, uuidToInts(value));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.size() == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = getIntArray(key);
        if (ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    static int[] uuidToInts(UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    private byte getByte(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsByte();
    }

    public int getInt(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsInt();
    }

    public long getLong(String key) {
        NumericTag number = number(key);
        return number == null ? 0L : number.getAsLong();
    }

    public double getDouble(String key) {
        NumericTag number = number(key);
        return number == null ? 0.0D : number.getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.value() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag array ? array.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType) ? list : new ListTag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && compound.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
