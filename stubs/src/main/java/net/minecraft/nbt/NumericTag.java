// Stand-in for Minecraft's NumericTag: the number-valued tags, readable as any number type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    protected final Number value;
    private final byte id;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public int getAsInt() {
        return value.intValue();
    }

    public long getAsLong() {
        return value.longValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    public byte getAsByte() {
        return value.byteValue();
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte(value.byteValue());
            case TAG_INT -> output.writeInt(value.intValue());
            case TAG_LONG -> output.writeLong(value.longValue());
            default -> output.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Unlike the game's numeric tags, whose text carries a type suffix such as b, L or d, this
     * gives the bare number.
     */
    @Override
    public String toString() {
        return value.toString();
    }
}
