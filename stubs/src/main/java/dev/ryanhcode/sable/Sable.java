// Stand-in for Sable's entry point: HELPER, the queries that take sub-levels into account.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class Sable {
    public static final Sable HELPER = new Sable();

    private Sable() {
    }

    /**
     * The squared distance between two points of the level. Plots here have their own block space apart from the
     * level's, so a point of the level is never inside a plot and both points are taken as they are.
     */
    public double distanceSquaredWithSubLevels(Level level, Position from, double x, double y, double z) {
        double dx = from.x() - x;
        double dy = from.y() - y;
        double dz = from.z() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The sub-level whose plot holds that block of the level. Plots here have their own block space apart from the
     * level's, so a block of the level is never in one.
     */
    @Nullable
    public SubLevel getContaining(Level level, BlockPos pos) {
        return null;
    }
}
