// Stand-in for Minecraft's BlockGetter: what can be asked for the block state at a position, and traced with a ray
// against those blocks' collision shapes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * The first block whose collision shape the segment from the context's start to its end meets, walking the
     * blocks the segment crosses in order; a miss at the end when none does. Fluids are not modelled.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            across[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[axis]);
            double edge = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : edge * across[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = clipShape(pos, getBlockState(pos), start, delta);
            if (hit != null) {
                return hit;
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0D) {
                // The miss face follows the next axis crossed; Minecraft takes the face nearest
                // the reversed ray.
                return BlockHitResult.miss(to, entryFace(axis, delta), BlockPos.containing(to.x, to.y, to.z));
            }
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
    }

    /** The nearest entry of the segment into one of the boxes of the state's collision shape at pos, by slabs. */
    private BlockHitResult clipShape(BlockPos pos, BlockState state, double[] start, double[] delta) {
        BlockHitResult nearest = null;
        double nearestTime = Double.POSITIVE_INFINITY;
        for (AABB box : state.getCollisionShape(this, pos).toAabbs()) {
            double[] min = {pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ};
            double[] max = {pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ};
            double enter = 0.0D;
            double exit = 1.0D;
            int enterAxis = -1;
            for (int axis = 0; axis < 3 && enter <= exit; axis++) {
                if (delta[axis] == 0.0D) {
                    if (start[axis] < min[axis] || start[axis] > max[axis]) {
                        exit = -1.0D;
                    }
                    continue;
                }
                double near = ((delta[axis] > 0 ? min[axis] : max[axis]) - start[axis]) / delta[axis];
                double far = ((delta[axis] > 0 ? max[axis] : min[axis]) - start[axis]) / delta[axis];
                if (near > enter) {
                    enter = near;
                    enterAxis = axis;
                }
                exit = Math.min(exit, far);
            }
            // A ray starting inside a box never hits it here; Minecraft reports an inside hit.
            if (enterAxis >= 0 && enter <= exit && enter < nearestTime) {
                nearestTime = enter;
                nearest = new BlockHitResult(new Vec3(start[0] + delta[0] * enter, start[1] + delta[1] * enter,
                        start[2] + delta[2] * enter), entryFace(enterAxis, delta), pos, false);
            }
        }
        return nearest;
    }

    /** The face a ray going along delta enters a block by when it crosses that axis. */
    private static Direction entryFace(int axis, double[] delta) {
        return switch (axis) {
            case 0 -> delta[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> delta[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> delta[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
