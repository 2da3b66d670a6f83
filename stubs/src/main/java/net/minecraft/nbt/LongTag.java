// Stand-in for Minecraft's LongTag.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(TAG_LONG, value);
    }

    /**
     * Makes a new tag on each call, where Minecraft caches small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
