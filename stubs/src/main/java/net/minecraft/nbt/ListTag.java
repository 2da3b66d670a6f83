// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    /**
     * Only depth is counted while reading, while Minecraft also charges the quota for the list and
     * its elements.
     */
    static ListTag read(DataInput input, NbtAccounter accounter) throws IOException {
        accounter.pushDepth();
        byte elementType = input.readByte();
        int size = input.readInt();
        if (size < 0 || elementType == TAG_END && size > 0) {
            throw new IOException("Invalid list of " + size + " tags of type " + elementType);
        }
        ListTag result = new ListTag();
        for (int i = 0; i < size; i++) {
            result.add(Tag.read(elementType, input, accounter));
        }
        accounter.popDepth();
        return result;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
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
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
        type = tag.getId();
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    private void check(Tag tag) {
        if (!list.isEmpty() && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public double getDouble(int index) {
        // Any numeric element is read as a double here, while Minecraft returns 0 for an element
        // that is not a double tag.
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag number ? number.getAsDouble() : 0.0D;
    }
}
