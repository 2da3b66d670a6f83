/*
 * Admits a film blueprint for projection onto a screen, then checks a few cells per call that the
 * projected bodies would not overlap terrain. begin casts a ray from the projector lens to find a
 * screen block and decodes the film's blueprint. It fits a pose that puts the whole blueprint just
 * in front of the screen surface and rejects placements outside the lens cone; failures surface as
 * ProjectorAdmissionException keyed by a status string. The returned object keeps the plan and
 * per-body cursors. Callers call scanTerrain until it is complete or collided, may ask
 * validForPlacement before placing, and close it to release the retained tickets.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;
import dev.fenrivo.sableschematicapi.survival.BlueprintPlacementPlan;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlocks;
import dev.fenrivo.sableschematicapi.survival.film.FilmBlueprintFreezer;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ProjectorAdmission implements AutoCloseable {
    /**
     * Gap along the screen normal between the screen surface and the near face of the projected
     * blueprint, so the two do not touch.
     */
    private static final double SCREEN_GAP = 0.001D;

    private final FilmState film;
    private final SableBlueprint blueprint;
    private final BlueprintPlacementPlan plan;
    private final ProjectorAttachment projector;
    private final ProjectorScreen screen;
    private final ProjectorScreen.Frame screenFrame;
    private final ProjectorTicketLease ticketLease;
    /**
     * Near and far ends of the blueprint's depth along the screen normal; validForPlacement checks
     * both against the lens cone again.
     */
    private final Vector3d sweepStart;
    private final Vector3d sweepEnd;
    /**
     * One cursor per sub-level with non-empty bounds, scanned in list order; cursorIndex points at
     * the cursor in progress.
     */
    private final List<Cursor> cursors;
    /**
     * Sum of the cell counts of all cursors' bounds, fixed at creation; checked counts the cells
     * tried so far and cannot exceed it, since each cursor yields exactly its own cell count.
     */
    private final long totalChecks;
    private long checked;
    private int cursorIndex;
    /**
     * Set on the first terrain hit; it ends all further scanning and keeps complete false from
     * then on.
     */
    private boolean collided;
    /**
     * Set by close; once set, scanTerrain does nothing and validForPlacement returns false.
     */
    private boolean closed;

    private ProjectorAdmission(FilmState film, SableBlueprint blueprint, BlueprintPlacementPlan plan,
                               ProjectorAttachment projector, ProjectorScreen screen, ProjectorScreen.Frame screenFrame,
                               ProjectorTicketLease ticketLease, Vector3dc sweepStart, Vector3dc sweepEnd,
                               List<Cursor> cursors, long totalChecks) {
        this.film = film;
        this.blueprint = blueprint;
        this.plan = plan;
        this.projector = projector;
        this.screen = screen;
        this.screenFrame = screenFrame;
        this.ticketLease = ticketLease;
        this.sweepStart = new Vector3d(sweepStart);
        this.sweepEnd = new Vector3d(sweepEnd);
        this.cursors = cursors;
        this.totalChecks = totalChecks;
    }

    /**
     * Checks run in this order: a screen block on the lens ray, a decodable blueprint with at
     * least one body, the cone, then ProjectorObbAdmission. The first failing check throws with
     * its status key, and tickets are retained only after all of them pass.
     */
    public static ProjectorAdmission begin(ServerLevel level, BlockPos projectorPos, @Nullable Entity rayEntity,
                                           FilmState film) throws ProjectorAdmissionException {
        ProjectorAttachment projector = ProjectorAttachment.capture(level, projectorPos);
        Vector3d lens = lensPosition(level, projector, projectorPos);
        Vector3d direction = lensDirection(level, projector, projectorPos);
        Vec3 start = new Vec3(lens.x, lens.y, lens.z);
        // The ray ends MAX_RAY_DISTANCE blocks along the unit lens direction; rayEntity, which may
        // be null, is handed to ClipContext.
        Vec3 end = start.add(direction.x * ProjectorConfig.MAX_RAY_DISTANCE.get(),
                direction.y * ProjectorConfig.MAX_RAY_DISTANCE.get(),
                direction.z * ProjectorConfig.MAX_RAY_DISTANCE.get());
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, rayEntity));
        // A miss gives a hit type other than BLOCK, so nothing solid within range counts as no
        // screen.
        if (hit.getType() != HitResult.Type.BLOCK) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_screen");
        }
        BlockState hitState = level.getBlockState(hit.getBlockPos());
        // Either the screen block or its locator block is accepted as the hit; any other block in
        // the way also counts as no screen.
        if (!hitState.is(SableSchematicApiBlocks.PROJECTOR_SCREEN.get())
                && !hitState.is(SableSchematicApiBlocks.PROJECTOR_SCREEN_LOCATOR.get())) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_screen");
        }
        ProjectorScreen screen = ProjectorScreen.discover(level, hit.getBlockPos(), hit.getDirection());
        ProjectorScreen.Frame screenFrame = screen.frame(level);
        SableBlueprint blueprint;
        try {
            FilmBlueprintFreezer.ResolvedFilmBlueprint resolved = FilmBlueprintFreezer.resolve(level.getServer(), film);
            blueprint = BlueprintPayloads.readCompressed(resolved.compressedBlueprint());
        } catch (IOException | RuntimeException exception) {
            throw new ProjectorAdmissionException(
                    "sable_schematic_api.projector.status.invalid_blueprint", exception);
        }
        if (blueprint.subLevels().isEmpty()) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_bodies");
        }
        // Provisional rotation: the screen frame's axes, then the film's rotation about the
        // blueprint's local Y axis, applied by right-multiplying after the frame rotation.
        Quaterniond provisionalOrientation = orientation(screenFrame);
        provisionalOrientation.mul(new Quaterniond()
                .rotateY(Math.toRadians(film.rotation().degrees())));
        // Placed at the screen center only to measure extents; the translation is corrected below.
        Pose3d provisionalFinal = new Pose3d(new Vector3d(screenFrame.center()), provisionalOrientation,
                new Vector3d(), new Vector3d(1.0D, 1.0D, 1.0D));
        BoundingBox3d basisBounds = BlueprintPlacementPlan.basisBounds(blueprint);
        ProjectionFrame projectionFrame = ProjectionFrame.forNormal(screenFrame.normal());
        // Extents of the rotated blueprint along the projection frame's axes, where Z runs along
        // the screen normal.
        Extrema provisionalExtrema = extrema(basisBounds, provisionalFinal, projectionFrame);
        // Shift the blueprint so its projected box sits just in front of the screen surface.
        double depth = provisionalExtrema.maxZ() - provisionalExtrema.minZ();
        // The target center lies half the depth plus the gap out from the surface, so the near
        // face ends SCREEN_GAP in front of it; for example, depth 4 puts the center 2.001 out and
        // the near face 0.001 out.
        Vector3d finalCenterWorld = new Vector3d(screenFrame.surface())
                .fma(SCREEN_GAP + depth * 0.5D, projectionFrame.normal());
        // Per-axis difference between the target center and the measured box center. Because the
        // frame is orthonormal, adding this offset to the pose translation moves the box center
        // onto finalCenterWorld along all three axes.
        Vector3d frameOffset = new Vector3d(projectionFrame.x())
                .mul(finalCenterWorld.dot(projectionFrame.x()) - provisionalExtrema.centerX())
                .add(new Vector3d(projectionFrame.y())
                        .mul(finalCenterWorld.dot(projectionFrame.y()) - provisionalExtrema.centerY()))
                .add(new Vector3d(projectionFrame.normal())
                        .mul(finalCenterWorld.dot(projectionFrame.normal()) - provisionalExtrema.centerZ()));
        Pose3d finalPose = new Pose3d(new Vector3d(screenFrame.center()).add(frameOffset), provisionalOrientation,
                new Vector3d(), new Vector3d(1.0D, 1.0D, 1.0D));
        BlueprintPlacementPlan plan = BlueprintPlacementPlan.forPose(blueprint, finalPose);
        // Extents are measured again at the final pose, so the sweep uses the shifted box and not
        // the provisional one.
        Extrema finalExtrema = extrema(basisBounds, finalPose, projectionFrame);
        // Both sweep ends share finalCenterWorld's in-plane coordinates and take the box's near
        // and far depth along the normal.
        Vector3d sweepStart = pointOnAxis(finalCenterWorld, projectionFrame, finalExtrema.minZ());
        Vector3d sweepEnd = pointOnAxis(finalCenterWorld, projectionFrame, finalExtrema.maxZ());
        // Both the near and far depth points must lie inside the lens cone.
        if (!insideCone(level, projector, projectorPos, sweepStart, sweepEnd)) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.outside_cone");
        }
        UUID screenBodyId = screen.locator().bodyId().orElse(null);
        // The screen's body id, or null when the screen is not on a body, is passed to the
        // oriented-box check; the cell scan below is only prepared here and not run.
        ProjectorObbAdmission.check(level, blueprint, plan, screenBodyId);
        List<Cursor> cursors = new ArrayList<>();
        long total = 0L;
        for (SableBlueprint.SubLevelData entry : blueprint.subLevels()) {
            BoundingBox3i bounds = entry.localBounds();
            // Sub-levels with empty or zero-volume bounds get no cursor and add nothing to the
            // total.
            if (bounds == BoundingBox3i.EMPTY || bounds.volume() <= 0) {
                continue;
            }
            // Bounds are inclusive, hence the +1 on each axis; for example, x 0..2, y 0..0 and z
            // 0..1 give 3*1*2 = 6 cells. The long cast and addExact keep large counts from
            // wrapping, and an overflowing total throws ArithmeticException.
            long volume = (long) (bounds.maxX() - bounds.minX() + 1)
                    * (bounds.maxY() - bounds.minY() + 1) * (bounds.maxZ() - bounds.minZ() + 1);
            total = Math.addExact(total, volume);
            // Each cursor places cell centers relative to the body's anchor bounds rather than its
            // raw local bounds.
            cursors.add(new Cursor(entry, bounds, ProjectorBodyGeometry.anchorBounds(level, entry)));
        }
        // Tickets are retained last, after every check that can throw; if a retain itself throws,
        // tickets already retained here are released before the exception is rethrown.
        ProjectorTicketLease ticketLease = new ProjectorTicketLease(level);
        try {
            if (projector.bodyId().isPresent()) ticketLease.retain(projector.bodyId().orElseThrow());
            if (screen.locator().bodyId().isPresent()) ticketLease.retain(screen.locator().bodyId().orElseThrow());
        } catch (ProjectorAdmissionException exception) {
            ticketLease.releaseAll();
            throw exception;
        }
        return new ProjectorAdmission(film, blueprint, plan, projector, screen, screenFrame, ticketLease,
                sweepStart, sweepEnd, cursors, total);
    }

    // Checks up to `budget` blueprint cells against the terrain; returns how many were checked.
    public int scanTerrain(ServerLevel level, int budget) {
        int used = 0;
        // Stops at the budget, after the last cursor, on the first collision, or once closed; a
        // budget of zero returns 0 and changes no state.
        while (used < budget && cursorIndex < cursors.size() && !collided && !closed) {
            Cursor cursor = cursors.get(cursorIndex);
            // Fetches the next cell center in world space and advances the cursor, so the cell
            // counts as checked even when it collides.
            Vector3d world = cursor.nextWorldPoint(plan);
            used++;
            checked++;
            if (collidesTerrain(level, world)) {
                collided = true;
                // collided stays set, so no later call scans again and complete stays false.
                break;
            }
            // Moves on to the next body only after this cursor has yielded its last cell.
            if (cursor.done()) cursorIndex++;
        }
        return used;
    }

    /**
     * At placement time, checks that both anchor blocks still exist as captured and have not moved
     * or turned past the configured thresholds since capture. It also checks that the stored sweep
     * ends are still inside the current lens cone.
     */
    public boolean validForPlacement(ServerLevel level, BlockPos projectorPos) {
        return !closed
                && projector.valid(level)
                && screen.locator().valid(level)
                && projector.withinInitialThresholds(level)
                && screen.locator().withinInitialThresholds(level)
                && insideCone(level, projector, projectorPos, sweepStart, sweepEnd);
    }

    public FilmState film() { return film; }
    public SableBlueprint blueprint() { return blueprint; }
    public BlueprintPlacementPlan plan() { return plan; }
    public ProjectorAttachment projector() { return projector; }
    public ProjectorScreen screen() { return screen; }
    public ProjectorScreen.Frame screenFrame() { return screenFrame; }
    ProjectorTicketLease ticketLease() { return ticketLease; }
    /**
     * Returns copies so callers cannot alter the stored sweep.
     */
    public Vector3d sweepStart() { return new Vector3d(sweepStart); }
    public Vector3d sweepEnd() { return new Vector3d(sweepEnd); }
    public long totalChecks() { return totalChecks; }
    public long checked() { return checked; }
    public boolean collided() { return collided; }
    /**
     * Also true when totalChecks is 0, which happens when no body had non-empty bounds.
     */
    public boolean complete() { return !collided && checked >= totalChecks; }

    @Override
    public void close() {
        // Setting closed first makes any later scanTerrain a no-op and validForPlacement false.
        closed = true;
        ticketLease.releaseAll();
    }

    /**
     * A point collides when it lies inside one of the collision boxes of the block that contains
     * it; air returns early without building a shape.
     */
    private static boolean collidesTerrain(ServerLevel level, Vector3dc point) {
        BlockPos pos = BlockPos.containing(point.x(), point.y(), point.z());
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // Collision boxes are in block-local coordinates, so the point is made relative to the
        // block's minimum corner.
        Vec3 localPoint = new Vec3(point.x() - pos.getX(), point.y() - pos.getY(), point.z() - pos.getZ());
        VoxelShape shape = state.getCollisionShape(level, pos);
        for (AABB box : shape.toAabbs()) if (box.contains(localPoint)) return true;
        return false;
    }

    /**
     * The lens sits 0.9 blocks out from the block center along the horizontal facing and 0.8 above
     * the block's base, in storage coordinates. The attachment's current pose then moves it into
     * world space.
     */
    static Vector3d lensPosition(
            ServerLevel level,
            ProjectorAttachment attachment,
            BlockPos projectorPos
    ) {
        Direction direction = level.getBlockState(projectorPos).getValue(ProjectorBlock.FACING);
        return attachment.worldPoint(level, new Vector3d(projectorPos.getX() + 0.5D
                        + direction.getStepX() * 0.90D,
                projectorPos.getY() + 0.80D,
                projectorPos.getZ() + 0.5D + direction.getStepZ() * 0.90D));
    }

    /**
     * The facing as a unit vector, rotated by the attachment's current orientation and normalized,
     * so insideCone can read dot/length as a cosine.
     */
    static Vector3d lensDirection(
            ServerLevel level,
            ProjectorAttachment attachment,
            BlockPos projectorPos
    ) {
        Direction direction = level.getBlockState(projectorPos).getValue(ProjectorBlock.FACING);
        return attachment.worldDirection(level, new Vector3d(direction.getStepX(),
                direction.getStepY(),
                direction.getStepZ()));
    }

    /**
     * Both points must pass. The lens and direction are recomputed from the current pose on each
     * call, so moving the projector's body changes the result.
     */
    private static boolean insideCone(ServerLevel level, ProjectorAttachment attachment,
                                      BlockPos projectorPos, Vector3dc a, Vector3dc b) {
        Vector3d lens = lensPosition(level, attachment, projectorPos);
        Vector3d direction = lensDirection(level, attachment, projectorPos);
        double cosineLimit = Math.cos(Math.toRadians(ProjectorConfig.HALF_CONE_ANGLE_DEGREES.get()));
        return insideCone(lens, direction, a, cosineLimit) && insideCone(lens, direction, b, cosineLimit);
    }

    /**
     * A point is inside when it lies more than 1e-6 from the lens, in front of it, and within the
     * half-angle. For example, a 30 degree half-angle gives a limit of about 0.866, so a point 45
     * degrees off-axis (cosine 0.707) fails.
     */
    private static boolean insideCone(Vector3dc lens, Vector3dc direction, Vector3dc point, double cosineLimit) {
        Vector3d delta = new Vector3d(point).sub(lens);
        double length = delta.length();
        return length > 1e-6D && delta.dot(direction) > 0.0D && delta.dot(direction) / length >= cosineLimit;
    }

    /**
     * The screen frame's x, y and z become the matrix columns; setFromNormalized expects them to
     * be orthonormal.
     */
    private static Quaterniond orientation(ProjectorScreen.Frame frame) {
        Matrix3d basis = new Matrix3d();
        basis.setColumn(0, frame.x());
        basis.setColumn(1, frame.y());
        basis.setColumn(2, frame.z());
        return new Quaterniond().setFromNormalized(basis);
    }

    // Projects the eight transformed box corners onto the frame axes.
    private static Extrema extrema(BoundingBox3d bounds, Pose3d pose, ProjectionFrame frame) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        double[] xs = {bounds.minX(), bounds.maxX()};
        double[] ys = {bounds.minY(), bounds.maxY()};
        double[] zs = {bounds.minZ(), bounds.maxZ()};
        // All eight corners are visited because, once the pose rotates the box, any corner can be
        // the extreme along a frame axis.
        for (double x : xs) for (double y : ys) for (double z : zs) {
            Vector3d world = pose.transformPosition(new Vector3d(x, y, z));
            double px = world.dot(frame.x()), py = world.dot(frame.y()), pz = world.dot(frame.normal());
            minX = Math.min(minX, px); minY = Math.min(minY, py); minZ = Math.min(minZ, pz);
            maxX = Math.max(maxX, px); maxY = Math.max(maxY, py); maxZ = Math.max(maxZ, pz);
        }
        return new Extrema(minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * The result has basisCenter's coordinates along frame x and y and the given z along the
     * normal; passing minZ gives the near end of the sweep.
     */
    private static Vector3d pointOnAxis(Vector3dc basisCenter, ProjectionFrame frame, double z) {
        return new Vector3d(frame.x()).mul(basisCenter.dot(frame.x()))
                .add(new Vector3d(frame.y()).mul(basisCenter.dot(frame.y())))
                .add(new Vector3d(frame.normal()).mul(z));
    }

    /**
     * Min and max of the projected corners along the frame's x, y and normal axes.
     */
    private record Extrema(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        private double centerX() { return (minX + maxX) * 0.5D; }
        private double centerY() { return (minY + maxY) * 0.5D; }
        private double centerZ() { return (minZ + maxZ) * 0.5D; }
    }

    private record ProjectionFrame(Vector3d x, Vector3d y, Vector3d normal) {
        /**
         * Copies the vectors so a frame never shares them with its caller.
         */
        private ProjectionFrame {
            x = new Vector3d(x);
            y = new Vector3d(y);
            normal = new Vector3d(normal);
        }

        /**
         * Builds an orthonormal frame whose third axis is the normal. World up is the reference
         * unless the normal lies within about 2.6 degrees of vertical, where the cross product
         * would be near zero; -Z is used there instead. For example, normal (0,0,1) gives x =
         * (1,0,0) and y = (0,1,0).
         */
        private static ProjectionFrame forNormal(Vector3dc source) {
            Vector3d normal = new Vector3d(source).normalize();
            Vector3d reference = Math.abs(normal.y) < 0.999D
                    ? new Vector3d(0.0D, 1.0D, 0.0D)
                    : new Vector3d(0.0D, 0.0D, -1.0D);
            Vector3d x = reference.cross(normal, new Vector3d()).normalize();
            Vector3d y = normal.cross(x, new Vector3d()).normalize();
            return new ProjectionFrame(x, y, normal);
        }
    }

    /**
     * Walks every cell of one sub-level's inclusive bounds, x fastest, then y, then z, and turns
     * each cell into a world-space cell center.
     */
    private static final class Cursor {
        private final SableBlueprint.SubLevelData entry;
        private final BoundingBox3i bounds;
        private final BoundingBox3d anchorBounds;
        private int x, y, z;
        private boolean done;

        private Cursor(SableBlueprint.SubLevelData entry, BoundingBox3i bounds, BoundingBox3d anchorBounds) {
            this.entry = entry;
            this.bounds = bounds;
            this.anchorBounds = new BoundingBox3d(anchorBounds);
            this.x = bounds.minX();
            this.y = bounds.minY();
            this.z = bounds.minZ();
        }

        private Vector3d nextWorldPoint(BlueprintPlacementPlan plan) {
            // Cell offsets from the bounds minimum are laid onto the anchorBounds minimum, plus
            // 0.5 for the cell center; with bounds min x 4, anchor min x -2.0 and x = 5, local x
            // is -0.5.
            Vector3d local = new Vector3d(anchorBounds.minX() + (x - bounds.minX()) + 0.5D,
                    anchorBounds.minY() + (y - bounds.minY()) + 0.5D,
                    anchorBounds.minZ() + (z - bounds.minZ()) + 0.5D);
            // This sub-level's pose from the placement plan maps the point into world space, and
            // the result is read back from local.
            plan.pose(entry).transformPosition(local);
            advance();
            return local;
        }

        /**
         * Steps like an odometer. When z passes maxZ, done is set and the indices are left past
         * the end, so scanTerrain moves to the next cursor instead of reading this one again.
         */
        private void advance() {
            x++;
            if (x <= bounds.maxX()) return;
            x = bounds.minX();
            y++;
            if (y <= bounds.maxY()) return;
            y = bounds.minY();
            z++;
            if (z <= bounds.maxZ()) return;
            done = true;
        }

        private boolean done() { return done; }
    }
}
