/*
 * Finds and checks a flat rectangular projector screen from a clicked block and derives its
 * world-space frame. discover floods from the hit block through screen blocks in the plane across
 * hitFace, up to MAX_SCREEN_BLOCKS, and requires exactly one locator. It then requires that the
 * blocks fill their bounding box one block thick with no screen blocks directly in front or
 * behind, and records the locator's NORMAL and ROLL states. frame turns those states into world
 * axes through the locator's attachment.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public record ProjectorScreen(
        ProjectorAttachment locator,
        BlockPos locatorPos,
        Direction locatorAxis,
        int roll,
        Direction hitFace,
        int blocks
) {
    public static ProjectorScreen discover(ServerLevel level, BlockPos hitPos, Direction hitFace) throws ProjectorAdmissionException {
        if (!isScreen(level.getBlockState(hitPos))) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_screen");
        }
        Set<BlockPos> members = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(hitPos);
        BlockPos locator = null;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            // A position can be queued twice before it is visited; the second visit is dropped
            // here.
            if (!members.add(pos)) {
                continue;
            }
            // Checked after adding, so with a limit of 64 the 65th block throws.
            if (members.size() > ProjectorConfig.MAX_SCREEN_BLOCKS.get()) {
                throw new ProjectorAdmissionException("sable_schematic_api.projector.status.screen_too_large");
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(SableSchematicApiBlocks.PROJECTOR_SCREEN_LOCATOR.get())) {
                if (locator != null) {
                    throw new ProjectorAdmissionException("sable_schematic_api.projector.status.multiple_locators");
                }
                locator = pos;
            }
            for (Direction direction : Direction.values()) {
                // Both directions along the hit face's axis are skipped, keeping the flood in one
                // plane.
                if (direction.getAxis() == hitFace.getAxis()) {
                    continue;
                }
                BlockPos next = pos.relative(direction);
                if (!members.contains(next) && isScreen(level.getBlockState(next))) {
                    queue.add(next);
                }
            }
        }
        if (locator == null) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_locator");
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : members) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        int sx = maxX - minX + 1;
        int sy = maxY - minY + 1;
        int sz = maxZ - minZ + 1;
        int normalSize = switch (hitFace.getAxis()) {
            case X -> sx;
            case Y -> sy;
            case Z -> sz;
        };
        // The member count must equal the box volume, computed in long: a 3x1x4 screen of 12
        // blocks passes, an L-shape of 11 blocks in that box fails.
        if (normalSize != 1 || (long) sx * sy * sz != members.size()) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.screen_not_rectangle");
        }
        // The flood never walks along the normal, so screen blocks stacked in front or behind are
        // caught here.
        for (BlockPos pos : members) {
            if (isScreen(level.getBlockState(pos.relative(hitFace)))
                    || isScreen(level.getBlockState(pos.relative(hitFace.getOpposite())))) {
                throw new ProjectorAdmissionException("sable_schematic_api.projector.status.screen_not_rectangle");
            }
        }
        BlockState locatorState = level.getBlockState(locator);
        return new ProjectorScreen(
                ProjectorAttachment.capture(level, locator),
                locator,
                locatorState.getValue(ProjectorScreenLocatorBlock.NORMAL),
                locatorState.getValue(ProjectorScreenLocatorBlock.ROLL),
                hitFace,
                members.size());
    }

    /**
     * Builds an orthonormal basis: Z is the locator axis, up is +Y unless Z is nearly vertical
     * (then -Z), X = up x Z and Y = Z x X. Locator axis NORTH gives X = (-1,0,0), Y = (0,1,0);
     * each roll step turns a quarter, so roll 1 gives X = (0,1,0), Y = (1,0,0) and roll 4 returns
     * to the start.
     */
    public Frame frame(ServerLevel level) {
        Vector3d localZ = direction(locatorAxis);
        Vector3d localY = Math.abs(localZ.y) < 0.999 ? new Vector3d(0, 1, 0) : new Vector3d(0, 0, -1);
        Vector3d localX = new Vector3d(localY).cross(localZ).normalize();
        localY = new Vector3d(localZ).cross(localX).normalize();
        for (int i = 0; i < roll; i++) {
            Vector3d oldX = localX;
            localX = new Vector3d(localY);
            // (X, Y, Z) rotated clockwise around Z becomes (Y, -X, Z).
            localY = new Vector3d(oldX).negate();
        }

        Vector3d x = locator.worldDirection(level, localX);
        Vector3d y = locator.worldDirection(level, localY);
        Vector3d z = locator.worldDirection(level, localZ);
        // surface is the centre of the locator block's face on the hitFace side; a locator at
        // (2,5,7) with hitFace UP gives local (2.5, 6.0, 7.5) before worldPoint maps it.
        Vector3d center = locator.worldPosition(level);
        Vector3d localHitNormal = direction(hitFace);
        Vector3d normal = locator.worldDirection(level, localHitNormal);
        Vector3d surface = locator.worldPoint(level, new Vector3d(
                locatorPos.getX() + 0.5 + localHitNormal.x * 0.5,
                locatorPos.getY() + 0.5 + localHitNormal.y * 0.5,
                locatorPos.getZ() + 0.5 + localHitNormal.z * 0.5));
        return new Frame(center, surface, x, y, z, normal);
    }

    private static boolean isScreen(BlockState state) {
        return state.is(SableSchematicApiBlocks.PROJECTOR_SCREEN.get())
                || state.is(SableSchematicApiBlocks.PROJECTOR_SCREEN_LOCATOR.get());
    }

    private static Vector3d direction(Direction direction) {
        return new Vector3d(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public record Frame(Vector3d center, Vector3d surface, Vector3d x, Vector3d y, Vector3d z, Vector3d normal) {
        public Frame {
            // Vector3d is mutable, so the frame keeps its own copies.
            center = new Vector3d(center);
            surface = new Vector3d(surface);
            x = new Vector3d(x);
            y = new Vector3d(y);
            z = new Vector3d(z);
            normal = new Vector3d(normal);
        }
    }
}
