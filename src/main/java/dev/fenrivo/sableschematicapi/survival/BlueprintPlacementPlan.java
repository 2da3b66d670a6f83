package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.IdentityHashMap;
import java.util.Map;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Where each body of a blueprint goes in the world. The blocks of all bodies share the blueprint's
 * basis frame; one pose places that frame, and each body gets its own pose about its anchor, the
 * centre its stored anchor bounds are measured from.
 */
public final class BlueprintPlacementPlan {
    /**
     * Keyed by identity, so two bodies with equal data still get separate poses. Lookups must pass
     * the same SubLevelData objects from the planned blueprint.
     */
    private final Map<SableBlueprint.SubLevelData, Pose3d> poses;

    private BlueprintPlacementPlan(final Map<SableBlueprint.SubLevelData, Pose3d> poses) {
        this.poses = poses;
    }

    /**
     * The box around every block of the blueprint in the basis frame. Block bounds are inclusive,
     * so the far faces lie at max + 1. A blueprint with no blocks gives BoundingBox3d.EMPTY.
     */
    public static BoundingBox3d basisBounds(final SableBlueprint blueprint) {
        BoundingBox3d bounds = BoundingBox3d.EMPTY;
        for (final SableBlueprint.SubLevelData entry : blueprint.subLevels()) {
            final BoundingBox3i local = entry.localBounds();
            // Bodies without blocks are skipped so they do not stretch the box.
            if (local == BoundingBox3i.EMPTY || local.volume() <= 0) {
                continue;
            }
            // The first body with blocks sets the box, and each later body only widens it. For
            // example, blocks 0 to 3 give faces at 0 and 4.
            bounds = bounds == BoundingBox3d.EMPTY
                    ? new BoundingBox3d(local.minX(), local.minY(), local.minZ(),
                            local.maxX() + 1.0D, local.maxY() + 1.0D, local.maxZ() + 1.0D)
                    : new BoundingBox3d(Math.min(bounds.minX(), local.minX()), Math.min(bounds.minY(), local.minY()),
                            Math.min(bounds.minZ(), local.minZ()), Math.max(bounds.maxX(), local.maxX() + 1.0D),
                            Math.max(bounds.maxY(), local.maxY() + 1.0D), Math.max(bounds.maxZ(), local.maxZ() + 1.0D));
        }
        return bounds;
    }

    /**
     * Places the basis frame with the given pose. Each body's pose keeps its orientation and scale
     * and moves its position onto where the body's anchor lands, so it maps anchor-relative points
     * to the world.
     */
    public static BlueprintPlacementPlan forPose(final SableBlueprint blueprint, final Pose3d pose) {
        final Map<SableBlueprint.SubLevelData, Pose3d> poses = new IdentityHashMap<>();
        for (final SableBlueprint.SubLevelData entry : blueprint.subLevels()) {
            // Orientation and scale are copied into new objects, so later changes to the given
            // pose do not move the plan.
            poses.put(entry, new Pose3d(pose.transformPosition(anchor(entry)), new Quaterniond(pose.orientation()),
                    new Vector3d(), new Vector3d(pose.scale())));
        }
        return new BlueprintPlacementPlan(poses);
    }

    /**
     * The anchor of a body in the basis frame: its anchor bounds start that far from the anchor
     * where its block bounds start. For example, blocks from 2 with anchor bounds from -1.5 give an
     * anchor at 3.5.
     */
    public static Vector3d anchor(final SableBlueprint.SubLevelData entry) {
        final BoundingBox3i local = entry.localBounds();
        final BoundingBox3d anchored = entry.anchorBounds();
        return new Vector3d(local.minX() - anchored.minX(), local.minY() - anchored.minY(),
                local.minZ() - anchored.minZ());
    }

    /** The world pose of one body of the planned blueprint. */
    public Pose3d pose(final SableBlueprint.SubLevelData entry) {
        // Null for a body that is not from the blueprint this plan was made for.
        return this.poses.get(entry);
    }
}
