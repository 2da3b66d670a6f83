// Stand-in for Minecraft's ByteTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(TAG_BYTE, value);
    }

    /**
     * Makes a new tag on each call, where Minecraft hands out cached instances.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
