/*
 * Rejects a blueprint placement when any of its bodies would overlap a sub-level already in the
 * level, using oriented bounding boxes. check builds one Obb per existing sub-level from its plot
 * bounds and logical pose, and one per blueprint entry from its anchor bounds and planned pose. It
 * then tests each candidate against every existing box, first with a cheap world-axis box overlap
 * and then with the separating-axis test. The first real overlap throws body_collision; boxes must
 * reach into each other by more than PENETRATION_EPSILON, so bodies that only touch are admitted.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.survival.BlueprintPlacementPlan;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public final class ProjectorObbAdmission {
    /**
     * Tolerance in blocks: a gap or overlap smaller than this counts as no contact, so two bodies
     * sharing a face pass.
     */
    private static final double PENETRATION_EPSILON = 1.0E-5;

    private ProjectorObbAdmission() {
    }

    /**
     * Returns normally only when no candidate penetrates any existing body. ignoredBodyId leaves
     * one sub-level out of the test; the placement handle passes the body carrying the screen
     * locator, or null, in which case nothing is skipped.
     */
    public static void check(ServerLevel level, SableBlueprint blueprint, BlueprintPlacementPlan plan, UUID ignoredBodyId)
            throws ProjectorAdmissionException {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_container");
        }
        List<Obb> existing = new ArrayList<>();
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.getUniqueId().equals(ignoredBodyId)) {
                continue;
            }
            BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
            // Empty or zero-volume plots have nothing to collide with.
            if (bounds == BoundingBox3i.EMPTY || bounds.volume() <= 0) {
                continue;
            }
            // Plot bounds are inclusive block indices, so each max gets +1 to reach the far face
            // of the last block; a single block at 0 spans 0 to 1.
            existing.add(Obb.of(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX() + 1D, bounds.maxY() + 1D,
                    bounds.maxZ() + 1D, subLevel.logicalPose()));
        }
        for (SableBlueprint.SubLevelData entry : blueprint.subLevels()) {
            BoundingBox3i bounds = entry.localBounds();
            if (bounds == BoundingBox3i.EMPTY || bounds.volume() <= 0) {
                continue;
            }
            // Blueprint entries use the anchor bounds as given, already in doubles, with no +1
            // added.
            BoundingBox3d anchorBounds = ProjectorBodyGeometry.anchorBounds(level, entry);
            Obb candidate = Obb.of(anchorBounds.minX(), anchorBounds.minY(), anchorBounds.minZ(), anchorBounds.maxX(),
                    anchorBounds.maxY(), anchorBounds.maxZ(), plan.pose(entry));
            for (Obb body : existing) {
                // The world-box test is only a quick reject; the exact separating-axis test runs
                // only when those boxes overlap.
                if (candidate.aabbIntersects(body) && candidate.penetrates(body)) {
                    throw new ProjectorAdmissionException("sable_schematic_api.projector.status.body_collision");
                }
            }
        }
    }

    /**
     * axes are unit world directions of the box's local X, Y and Z; half holds the scaled
     * half-extents along them; aabb is the enclosing world box as minX, minY, minZ, maxX, maxY,
     * maxZ.
     */
    public record Obb(Vector3d center, Vector3d[] axes, double[] half, double[] aabb) {
        /**
         * The centre goes through the full pose, the axes only through its orientation; scale is
         * applied to the half-extents with its absolute value, so a negative scale cannot give a
         * negative size.
         */
        public static Obb of(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Pose3dc pose) {
            Vector3d localCenter = new Vector3d((minX + maxX) * 0.5, (minY + maxY) * 0.5, (minZ + maxZ) * 0.5);
            Vector3d center = pose.transformPosition(localCenter);
            Vector3d[] axes = {new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1)};
            for (Vector3d axis : axes) {
                pose.orientation().transform(axis);
                axis.normalize();
            }
            double[] half = {(maxX - minX) * 0.5 * Math.abs(pose.scale().x()),
                    (maxY - minY) * 0.5 * Math.abs(pose.scale().y()),
                    (maxZ - minZ) * 0.5 * Math.abs(pose.scale().z())};
            // Each world half-extent sums how far every half-axis reaches along that world axis; a
            // 2x2x2 box turned 45 degrees about Y gives ex = 0.707 + 0 + 0.707 = 1.414.
            double ex = Math.abs(axes[0].x) * half[0] + Math.abs(axes[1].x) * half[1] + Math.abs(axes[2].x) * half[2];
            double ey = Math.abs(axes[0].y) * half[0] + Math.abs(axes[1].y) * half[1] + Math.abs(axes[2].y) * half[2];
            double ez = Math.abs(axes[0].z) * half[0] + Math.abs(axes[1].z) * half[1] + Math.abs(axes[2].z) * half[2];
            return new Obb(center, axes, half, new double[]{
                    center.x - ex, center.y - ey, center.z - ez, center.x + ex, center.y + ey, center.z + ez
            });
        }

        private boolean aabbIntersects(Obb other) {
            // All three world axes must overlap by more than the tolerance; boxes meeting exactly
            // at x = 5 do not intersect.
            return aabb[3] > other.aabb[0] + PENETRATION_EPSILON
                    && other.aabb[3] > aabb[0] + PENETRATION_EPSILON
                    && aabb[4] > other.aabb[1] + PENETRATION_EPSILON
                    && other.aabb[4] > aabb[1] + PENETRATION_EPSILON
                    && aabb[5] > other.aabb[2] + PENETRATION_EPSILON
                    && other.aabb[5] > aabb[2] + PENETRATION_EPSILON;
        }

        /**
         * Separating-axis test over fifteen candidates: the three face axes of each box and the
         * nine cross products of their edges. It returns false at the first separating axis and
         * true only if none separates.
         */
        private boolean penetrates(Obb other) {
            Vector3d delta = new Vector3d(other.center).sub(center);
            for (int i = 0; i < 3; i++) {
                if (separates(axes[i], delta, this, other)) {
                    return false;
                }
                if (separates(other.axes[i], delta, this, other)) {
                    return false;
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    Vector3d axis = new Vector3d(axes[i]).cross(other.axes[j]);
                    // Parallel edges give a near-zero cross product with no usable direction; that
                    // case is skipped.
                    if (axis.lengthSquared() <= 1.0e-12) {
                        continue;
                    }
                    axis.normalize();
                    if (separates(axis, delta, this, other)) {
                        return false;
                    }
                }
            }
            return true;
        }

        private static boolean separates(Vector3d axis, Vector3d delta, Obb left, Obb right) {
            // Compares the centre distance along the axis with the summed projected radii. Two
            // unrotated boxes with half-width 1, centres 2 apart on x: distance 2, radius 2, and 2
            // >= 2 - 1e-5, so touching faces count as separated.
            double distance = Math.abs(delta.dot(axis));
            double radius = 0;
            for (int i = 0; i < 3; i++) {
                radius += left.half[i] * Math.abs(left.axes[i].dot(axis));
                radius += right.half[i] * Math.abs(right.axes[i].dot(axis));
            }
            return distance >= radius - PENETRATION_EPSILON;
        }
    }
}
