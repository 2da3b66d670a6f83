/*
 * Runs projector reveal groups on the client. A server payload starts or ends a group. On each
 * game tick, the group's advancing plane is pushed into the frontier data of its bodies. The
 * renderer then pulls one laser cone per group, from the projector's apex to the polygon where the
 * plane cuts the bodies' boxes. All state lives in the static group map. laserEntries caches the
 * last apex and base it built, and a group that ends can only play its shrinking retract animation
 * if that cache was filled.
 */
package dev.fenrivo.sableschematicapi.client.frontier;

import dev.fenrivo.sableschematicapi.network.ProjectorRevealPayload;
import dev.fenrivo.sableschematicapi.survival.projector.ProjectorBlock;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class ProjectorFrontierClientGroups {
    /**
     * The retract animation lasts this many ticks. tick removes the group once the counter passes
     * it, so on the ninth tick of retracting.
     */
    private static final int RETRACT_TICKS = 8;
    /**
     * Groups are keyed by group id. Insertion order is kept, so laser entries come out in the
     * order the groups started.
     */
    private static final Map<UUID, Group> GROUPS = new LinkedHashMap<>();

    private ProjectorFrontierClientGroups() {}

    public static void handle(ProjectorRevealPayload payload) {
        // START begins a reveal and replaces any group already held under the same id, switching
        // off that group's bodies; every other action ends the group.
        if (payload.action() == ProjectorRevealPayload.START) {
            Group replaced = GROUPS.put(payload.groupId(), new Group(payload));
            if (replaced != null) replaced.disableBodies();
            return;
        }
        Group group = GROUPS.get(payload.groupId());
        if (group == null) return;
        group.disableBodies();
        // lastBase stays null until laserEntries has drawn this group at least once, so there is
        // nothing to shrink and the group is dropped at once.
        if (payload.immediate() || group.lastBase == null) {
            GROUPS.remove(payload.groupId());
        } else {
            group.retracting = true;
            group.retractTicks = 0;
        }
    }

    /**
     * Without a loaded level every group is switched off and forgotten. Otherwise each group
     * either counts down its retract, ends when the payload's end time is reached, or moves its
     * plane forward.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            clear();
            return;
        }
        GROUPS.entrySet().removeIf(entry -> {
            Group group = entry.getValue();
            if (group.retracting) {
                group.retractTicks++;
                return group.retractTicks > RETRACT_TICKS;
            }
            if (minecraft.level.getGameTime() >= group.payload.endGameTime()) {
                // Reaching the end time is handled like a non-immediate end payload: bodies are
                // disabled, then the group retracts if a base was ever drawn.
                group.disableBodies();
                if (group.lastBase == null) {
                    return true;
                }
                group.retracting = true;
                group.retractTicks = 0;
                return false;
            }
            group.applyPlane();
            return false;
        });
    }

    /**
     * Returns one cone per group that can be drawn right now. Active groups get a fresh apex and
     * hull, which are also stored for a later retract. A group whose apex or base is null is
     * skipped for that frame.
     */
    public static List<LaserEntry> laserEntries() {
        List<LaserEntry> result = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.retracting) {
                if (group.lastBase != null && group.lastApex != null) {
                    // Progress is ticks over eight, capped at 1. At four retract ticks, each base
                    // point moves halfway toward the stored apex.
                    result.add(new LaserEntry(group.lastApex, retract(group.lastApex, group.lastBase, Math.min(1.0F, group.retractTicks / (float) RETRACT_TICKS))));
                }
                continue;
            }
            Vector3d apex = group.apex();
            SableFrontierLaserGeometry.BasePolygon base = group.currentBase();
            if (apex != null && base != null) {
                // A copy is kept so the retract has a fixed point even if the projector or its
                // body is gone later.
                group.lastApex = new Vector3d(apex);
                group.lastBase = base;
                result.add(new LaserEntry(apex, base));
            }
        }
        return result;
    }

    public static void clear() {
        for (Group group : GROUPS.values()) group.disableBodies();
        GROUPS.clear();
    }

    /**
     * Moves every base point and the center toward the apex by the given fraction. At 0 the base
     * is unchanged; at 1 it collapses onto the apex.
     */
    private static SableFrontierLaserGeometry.BasePolygon retract(
            org.joml.Vector3dc apex, SableFrontierLaserGeometry.BasePolygon base, float progress) {
        List<Vector3d> points = base.points().stream()
                .map(point -> new Vector3d(point).lerp(apex, progress))
                .toList();
        return new SableFrontierLaserGeometry.BasePolygon(points, new Vector3d(base.center()).lerp(apex, progress));
    }

    /**
     * One laser cone: the apex in world space and the polygon it fans out to.
     */
    public record LaserEntry(org.joml.Vector3dc apex, SableFrontierLaserGeometry.BasePolygon base) {}

    private static final class Group {
        private final ProjectorRevealPayload payload;
        /**
         * Holds the bodies whose frontier data this group switched on, so disableBodies can switch
         * off exactly those.
         */
        private final Set<ClientSubLevel> resolved = new LinkedHashSet<>();
        private boolean retracting;
        private int retractTicks;
        private SableFrontierLaserGeometry.BasePolygon lastBase;
        private Vector3d lastApex;

        private Group(ProjectorRevealPayload payload) {
            this.payload = payload;
        }

        /**
         * Interpolates the plane distance linearly over the reveal window, clamped at both ends.
         * For example, with start 100, end 120, distances 0 to 10 and game time 105, progress is
         * 0.25 and the result is 2.5.
         */
        private double worldDistance() {
            Minecraft minecraft = Minecraft.getInstance();
            long time = minecraft.level == null ? payload.startGameTime() : minecraft.level.getGameTime();
            // Keeps the divisor at 1 or more, so a window where end equals start does not divide
            // by zero and jumps straight to full progress.
            double duration = Math.max(1.0D, payload.endGameTime() - payload.startGameTime());
            double progress = Math.max(0.0D, Math.min(1.0D, (time - payload.startGameTime()) / duration));
            return payload.startDistance() + (payload.endDistance() - payload.startDistance()) * progress;
        }

        private void applyPlane() {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) return;
            ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
            if (container == null) return;
            double distance = worldDistance();
            for (UUID id : payload.bodyIds()) {
                SubLevel candidate = container.getSubLevel(id);
                if (candidate instanceof ClientSubLevel subLevel && !subLevel.isRemoved()) {
                    // Bodies are collected each tick, so bodies that load after START are still
                    // enabled, and later switched off.
                    resolved.add(subLevel);
                    applyWorldPlane(subLevel, payload.normal(), distance);
                }
            }
        }

        private void disableBodies() {
            for (ClientSubLevel subLevel : resolved) {
                SableFrontierData data = FrontierDataStore.get(subLevel);
                if (data != null) data.setEnabled(false);
            }
            resolved.clear();
        }

        @Nullable
        private Vector3d apex() {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) return null;
            Direction facing;
            // getValue throws when the block state has no FACING property, for example when the
            // projector block is no longer there. The apex is then null and the cone is skipped.
            try {
                facing = minecraft.level.getBlockState(payload.projectorPos()).getValue(ProjectorBlock.FACING);
            } catch (IllegalArgumentException exception) {
                return null;
            }
            // The laser starts 0.9 blocks out from the block center along the facing direction,
            // horizontally only, and 0.8 blocks up.
            Vector3d point = new Vector3d(payload.projectorPos().getX() + 0.5D + facing.getStepX() * 0.9D,
                    payload.projectorPos().getY() + 0.8D,
                    payload.projectorPos().getZ() + 0.5D + facing.getStepZ() * 0.9D);
            if (payload.projectorBodyId() == null) return point;
            ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
            SubLevel subLevel = container == null ? null : container.getSubLevel(payload.projectorBodyId());
            // A projector mounted on a body is carried into world space by that body's render
            // pose. If the body cannot be found, there is no apex.
            return subLevel instanceof ClientSubLevel clientSubLevel ? clientSubLevel.renderPose().transformPosition(point) : null;
        }

        @Nullable
        private SableFrontierLaserGeometry.BasePolygon currentBase() {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) return null;
            ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
            if (container == null) return null;
            // The plane distance is measured against a unit normal, so the payload normal is
            // normalized before the box cuts and the hull use it.
            Vector3d normal = new Vector3d(payload.normal()).normalize();
            double distance = worldDistance();
            List<Vector3d> intersections = new ArrayList<>();
            for (UUID id : payload.bodyIds()) {
                SubLevel candidate = container.getSubLevel(id);
                if (candidate instanceof ClientSubLevel subLevel && !subLevel.isRemoved()) {
                    includeIntersections(subLevel, normal, distance, intersections);
                }
            }
            return convexHull(intersections, normal, distance);
        }
    }

    /**
     * Rewrites the world plane n·p = d in the body's local frame. lx, ly and lz are the world
     * images of the local unit axes, so n·(worldOrigin + L·q) = d becomes localNormal·q = d −
     * n·worldOrigin, with q measured from the render origin. Dividing by the length of localNormal
     * makes the stored normal unit length.
     */
    private static void applyWorldPlane(ClientSubLevel subLevel, org.joml.Vector3dc worldNormal, double worldDistance) {
        Vector3d origin = SableFrontierCoordinates.renderOrigin(subLevel, new Vector3d());
        Pose3dc pose = subLevel.renderPose();
        Vector3d worldOrigin = pose.transformPosition(new Vector3d(origin));
        Vector3d lx = pose.transformPosition(new Vector3d(origin).add(1.0D, 0.0D, 0.0D)).sub(worldOrigin);
        Vector3d ly = pose.transformPosition(new Vector3d(origin).add(0.0D, 1.0D, 0.0D)).sub(worldOrigin);
        Vector3d lz = pose.transformPosition(new Vector3d(origin).add(0.0D, 0.0D, 1.0D)).sub(worldOrigin);
        Vector3d localNormal = new Vector3d(worldNormal.dot(lx), worldNormal.dot(ly), worldNormal.dot(lz));
        double scale = localNormal.length();
        // A near-zero length means the axes collapse along the normal, so there is no usable local
        // plane and the body is left as it is.
        if (scale < 1.0E-9D) return;
        localNormal.div(scale);
        SableFrontierData data = FrontierDataStore.getOrCreate(subLevel);
        data.setEnabled(true);
        data.setNormal(new Vector3f((float) localNormal.x, (float) localNormal.y, (float) localNormal.z));
        data.setDistance((float) ((worldDistance - worldNormal.dot(worldOrigin)) / scale));
        // The gradient band is three world units wide, scaled into local units the same way as the
        // distance.
        data.setGradientWidth((float) (3.0D / scale));
    }

    private static void includeIntersections(ClientSubLevel subLevel, org.joml.Vector3dc normal, double distance, List<Vector3d> out) {
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        Vector3d[] corners = new Vector3d[8];
        int index = 0;
        // Block bounds are inclusive block coordinates, so the far face lies at max + 1.
        for (double x : new double[]{bounds.minX(), bounds.maxX() + 1.0D}) {
            for (double y : new double[]{bounds.minY(), bounds.maxY() + 1.0D}) {
                for (double z : new double[]{bounds.minZ(), bounds.maxZ() + 1.0D}) {
                    corners[index++] = subLevel.renderPose().transformPosition(new Vector3d(x, y, z));
                }
            }
        }
        // A corner's index is x·4 + y·2 + z, each 0 or 1. Every pair here differs in exactly one
        // bit, which gives the 12 box edges.
        int[][] edges = {
                {0, 1}, {0, 2}, {0, 4}, {1, 3}, {1, 5}, {2, 3},
                {2, 6}, {3, 7}, {4, 5}, {4, 6}, {5, 7}, {6, 7}
        };
        for (int[] edge : edges) {
            Vector3d a = corners[edge[0]];
            Vector3d b = corners[edge[1]];
            double da = normal.dot(a) - distance;
            double db = normal.dot(b) - distance;
            // A corner lying on the plane is added once for each edge it sits on. The tolerant
            // distinct step in convexHull merges these repeats.
            if (Math.abs(da) < 1.0E-7D) out.add(new Vector3d(a));
            if (Math.abs(db) < 1.0E-7D) out.add(new Vector3d(b));
            // A sign change means the edge crosses the plane. For example, da = 2 and db = −6 give
            // t = 0.25, a quarter of the way from a to b.
            if (da * db < 0.0D) out.add(new Vector3d(a).lerp(b, da / (da - db)));
        }
    }

    // Projects the points onto the plane and builds their 2D convex hull (monotone chain).
    @Nullable
    private static SableFrontierLaserGeometry.BasePolygon convexHull(List<Vector3d> points, org.joml.Vector3dc normal, double distance) {
        if (points.size() < 3) return null;
        // The helper axis is chosen away from the normal so the cross product cannot vanish when
        // the normal is nearly vertical.
        Vector3d reference = Math.abs(normal.y()) < 0.9D ? new Vector3d(0.0D, 1.0D, 0.0D) : new Vector3d(1.0D, 0.0D, 0.0D);
        Vector3d u = new Vector3d(normal).cross(reference).normalize();
        Vector3d v = new Vector3d(normal).cross(u).normalize();
        // With a unit normal, this point lies on the plane, so the u and v coordinates of every
        // intersection are measured from it.
        Vector3d planeOrigin = new Vector3d(normal).mul(distance);
        // Points within 1e-7 on both axes are merged, then sorted by x and then y, as the monotone
        // chain requires.
        List<Point2> projected = points.stream()
                .map(point -> {
                    Vector3d delta = new Vector3d(point).sub(planeOrigin);
                    return new Point2(delta.dot(u), delta.dot(v), point);
                })
                .distinct()
                .sorted(java.util.Comparator.comparingDouble(Point2::x).thenComparingDouble(Point2::y))
                .toList();
        if (projected.size() < 3) return null;

        List<Point2> lower = new ArrayList<>();
        for (Point2 point : projected) {
            // Only strict left turns survive the margin, so collinear points are dropped and the
            // hull keeps only its corners.
            while (lower.size() >= 2 && cross(lower.get(lower.size() - 2), lower.get(lower.size() - 1), point) <= 1.0E-8D) {
                lower.remove(lower.size() - 1);
            }
            lower.add(point);
        }
        List<Point2> upper = new ArrayList<>();
        for (int i = projected.size() - 1; i >= 0; i--) {
            Point2 point = projected.get(i);
            while (upper.size() >= 2 && cross(upper.get(upper.size() - 2), upper.get(upper.size() - 1), point) <= 1.0E-8D) {
                upper.remove(upper.size() - 1);
            }
            upper.add(point);
        }
        // The last point of each chain is the first point of the other, so both are removed before
        // joining to avoid repeated vertices.
        lower.remove(lower.size() - 1);
        upper.remove(upper.size() - 1);
        lower.addAll(upper);
        if (lower.size() < 3) return null;
        List<Vector3d> hull = lower.stream().map(point -> new Vector3d(point.world())).toList();
        // The center is the plain average of the hull vertices, not the area centroid.
        Vector3d center = new Vector3d();
        hull.forEach(center::add);
        center.div(hull.size());
        return new SableFrontierLaserGeometry.BasePolygon(hull, center);
    }

    /**
     * Returns the z component of (b − a) × (c − a). It is positive when a, b, c turn
     * counterclockwise in the u–v plane.
     */
    private static double cross(Point2 a, Point2 b, Point2 c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    private record Point2(double x, double y, org.joml.Vector3dc world) {
        /**
         * The world point is copied, so later changes to the caller's vector do not reach the
         * hull.
         */
        private Point2 {
            world = new Vector3d(world);
        }

        // Equality is tolerance-based, so all points share one hash bucket.
        @Override
        public boolean equals(Object object) {
            return object instanceof Point2 other
                    && Math.abs(x - other.x) < 1.0E-7D
                    && Math.abs(y - other.y) < 1.0E-7D;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
