/*
 * Four quarter-turn rotations, each tied to its degree value. They step with wrap-around in either
 * direction and are serialized by a codec as integer degrees.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript;

import com.mojang.serialization.Codec;

public enum QuarterTurn {
    DEG_0(0),
    DEG_90(90),
    DEG_180(180),
    DEG_270(270);

    public static final Codec<QuarterTurn> CODEC = Codec.INT.xmap(
            QuarterTurn::fromDegrees, QuarterTurn::degrees);

    private final int degrees;

    QuarterTurn(final int degrees) {
        this.degrees = degrees;
    }

    public int degrees() {
        return this.degrees;
    }

    public QuarterTurn clockwise() {
        // The + binds tighter than &, so DEG_270 (ordinal 3) gives 4 & 3 = 0, wrapping to DEG_0.
        return values()[ordinal() + 1 & 3];
    }

    public QuarterTurn counterClockwise() {
        return values()[ordinal() + 3 & 3];
    }

    public static QuarterTurn fromDegrees(int degrees) {
        // Rounds to the nearest quarter turn and wraps: -90 gives floorMod(-1, 4) = 3 (DEG_270),
        // 450 gives DEG_90, and 45 rounds up to DEG_90.
        return values()[Math.floorMod(Math.round(degrees / 90.0F), 4)];
    }
}
