// Stand-in for Sable's MassTracker: the mass of one body, and where a block's own mass sits inside its cell.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;

import java.util.function.BiFunction;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassTracker {
    /** Every block here is a full cube, so its mass sits at the middle of its cell. */
    public static final BiFunction<BlockGetter, BlockState, Vector3dc> BLOCK_CENTER_OF_MASS =
            (level, state) -> new Vector3d(0.5D, 0.5D, 0.5D);

    private final SubLevelPlot plot;

    public MassTracker(SubLevelPlot plot) {
        this.plot = plot;
    }

    /** A body with no blocks has no mass to simulate. */
    public boolean isInvalid() {
        return plot.getBoundingBox() == BoundingBox3i.EMPTY;
    }
}
