// Stand-in for Minecraft's FastColor: packed colour conversions.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    /** Colours packed as alpha, blue, green, red from the high byte down, as images keep them. */
    public static final class ABGR32 {
        private ABGR32() {
        }

        /** Swaps the red and blue bytes of an ARGB colour. */
        public static int fromArgb32(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
        }
    }
}
