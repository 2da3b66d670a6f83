// Stand-in for Sable's PhysicsBlockPropertyHelper: the physical properties of a block state. No per-block table is
// read here: every block weighs one unit, and air nothing.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    private PhysicsBlockPropertyHelper() {
    }

    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        return state.isAir() ? 0.0D : 1.0D;
    }
}
