/*
 * Records where a projector or screen anchor block sits and which moving body, if any, holds it.
 * It then maps points into the world through that body's current pose and detects whether the
 * block has moved. capture stores the body id plus the block center's initial world position and
 * orientation. Later calls look the body up again by id each time and fall back to plain storage
 * coordinates when there is none.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ProjectorAttachment {
    private final BlockPos localPos;
    private final Block expectedBlock;
    private final UUID bodyId;
    private final Vector3d initialPosition;
    private final Quaterniond initialOrientation;

    private ProjectorAttachment(BlockPos localPos, Block expectedBlock, UUID bodyId,
                                Vector3dc initialPosition, Quaterniond initialOrientation) {
        this.localPos = localPos.immutable();
        this.expectedBlock = expectedBlock;
        this.bodyId = bodyId;
        this.initialPosition = new Vector3d(initialPosition);
        this.initialOrientation = new Quaterniond(initialOrientation);
    }

    /**
     * If the position lies in no sub-level, the body id is null and the initial pose is the block
     * center with identity orientation.
     */
    public static ProjectorAttachment capture(ServerLevel level, BlockPos storagePosition) {
        SubLevel subLevel = Sable.HELPER.getContaining(level, storagePosition);
        UUID id = subLevel == null ? null : subLevel.getUniqueId();
        Pose3dc pose = subLevel == null ? null : subLevel.logicalPose();
        Vector3d world = new Vector3d(storagePosition.getX() + 0.5D,
                storagePosition.getY() + 0.5D, storagePosition.getZ() + 0.5D);
        Quaterniond orientation = new Quaterniond();
        if (pose != null) {
            pose.transformPosition(world);
            orientation.set(pose.orientation());
        }
        return new ProjectorAttachment(storagePosition, level.getBlockState(storagePosition).getBlock(),
                id, world, orientation);
    }

    public Optional<UUID> bodyId() { return Optional.ofNullable(bodyId); }
    public BlockPos localPos() { return localPos; }

    public Vector3d worldPosition(ServerLevel level) {
        Pose3dc pose = currentPose(level);
        Vector3d local = new Vector3d(localPos.getX() + 0.5D, localPos.getY() + 0.5D, localPos.getZ() + 0.5D);
        return pose == null ? local : pose.transformPosition(local);
    }

    public Vector3d worldPoint(ServerLevel level, Vector3dc storagePoint) {
        Pose3dc pose = currentPose(level);
        Vector3d result = new Vector3d(storagePoint);
        return pose == null ? result : pose.transformPosition(result);
    }

    /**
     * Only the orientation is applied, so translation does not affect directions; the result is
     * normalized to unit length.
     */
    public Vector3d worldDirection(ServerLevel level, Vector3dc storageDirection) {
        Pose3dc pose = currentPose(level);
        Vector3d result = new Vector3d(storageDirection);
        if (pose != null) pose.orientation().transform(result);
        return result.normalize();
    }

    /**
     * False when the body it was on can no longer be found, or when the block at the stored
     * position is no longer the captured block.
     */
    public boolean valid(ServerLevel level) {
        Pose3dc pose = currentPose(level);
        if (bodyId != null && pose == null) return false;
        return level.getBlockState(localPos).is(expectedBlock);
    }

    // True while the attachment has moved and turned no more than the configured limits since capture.
    public boolean withinInitialThresholds(ServerLevel level) {
        Pose3dc pose = currentPose(level);
        Vector3d position = worldPosition(level);
        Quaterniond orientation = pose == null ? new Quaterniond() : new Quaterniond(pose.orientation());
        double translation = position.distance(initialPosition);
        // The angle between orientations is 2*acos(|dot|). The abs treats q and -q as the same
        // rotation, and min clamps rounding above 1 that would make acos NaN. For example, a dot
        // of 0.966 gives about 30 degrees.
        double rotation = Math.toDegrees(2.0D * Math.acos(Math.min(1.0D, Math.abs(orientation.dot(initialOrientation)))));
        return translation <= ProjectorConfig.ANCHOR_TRANSLATION_THRESHOLD.get()
                && rotation <= ProjectorConfig.ANCHOR_ROTATION_THRESHOLD_DEGREES.get();
    }

    /**
     * Null when there is no body id, no sub-level container, or the id no longer names a server
     * sub-level; callers then treat storage coordinates as world coordinates.
     */
    private Pose3dc currentPose(ServerLevel level) {
        if (bodyId == null) return null;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        SubLevel body = container.getSubLevel(bodyId);
        return body instanceof ServerSubLevel ? body.logicalPose() : null;
    }
}
