/*
 * Places an admitted blueprint and holds the new bodies in place until released. place re-checks
 * the admission and body collisions, places the blueprint, then for each new body resets velocity,
 * adds a fixed constraint where its mass is valid, and retains a ticket lease. If any of that
 * fails, it removes the constraints, releases the tickets and deletes the placed bodies. The
 * handle keeps the placed ids, the constraints and a reveal duration in ticks; release drops
 * constraints and tickets once, and rollback also removes the bodies.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprintPlacer;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ProjectorPlacementHandle {
    private final ProjectorAdmission admission;
    private final BlockPos projectorPos;
    private final Set<UUID> placedBodyIds;
    private final List<PhysicsConstraintHandle> constraints;
    private final int durationTicks;
    /**
     * Set by the first release; later releases return early and valid reports false.
     */
    private boolean released;

    private ProjectorPlacementHandle(
            ProjectorAdmission admission,
            BlockPos projectorPos,
            Set<UUID> placedBodyIds,
            List<PhysicsConstraintHandle> constraints,
            int durationTicks
    ) {
        this.admission = admission;
        this.projectorPos = projectorPos.immutable();
        // Unmodifiable copies, so later changes to the caller's collections do not reach the
        // handle.
        this.placedBodyIds = Set.copyOf(placedBodyIds);
        this.constraints = List.copyOf(constraints);
        this.durationTicks = durationTicks;
    }

    public static ProjectorPlacementHandle place(
            ServerLevel level,
            BlockPos projectorPos,
            ProjectorAdmission admission
    ) throws ProjectorAdmissionException {
        // The anchor may have moved since admission, so placement is refused with anchor_moved.
        if (!admission.validForPlacement(level, projectorPos)) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.anchor_moved");
        }
        // The collision check runs before anything is placed, so a rejection here leaves the world
        // unchanged.
        ProjectorObbAdmission.check(level, admission.blueprint(), admission.plan(), admission.screen().locator().bodyId().orElse(null));
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_container");
        }
        SableBlueprintPlacer.Result result = SableBlueprintPlacer.place(level, admission.blueprint(), admission.plan());
        if (result.placedSubLevels() < 1) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_bodies");
        }
        // Removes duplicate ids while keeping the map's order, which is the order constraints and
        // tickets are created in.
        Set<UUID> placed = new LinkedHashSet<>(result.subLevelUuidMap().values());
        if (placed.isEmpty()) {
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_bodies");
        }

        List<PhysicsConstraintHandle> constraints = new ArrayList<>();
        try {
            for (UUID id : placed) {
                SubLevel candidate = container.getSubLevel(id);
                // Each id must resolve to a loaded server sub-level; the IllegalStateException is
                // caught below and triggers the rollback.
                if (!(candidate instanceof ServerSubLevel subLevel)) {
                    throw new IllegalStateException("Placed body is not loaded: " + id);
                }
                // A body whose mass tracker is invalid gets no velocity reset or constraint, but
                // its ticket is still retained.
                if (!subLevel.getMassTracker().isInvalid()) {
                    container.physicsSystem().getPipeline().resetVelocity(subLevel);
                    // The fixed constraint is built from the body's current logical pose, so it
                    // holds the body where it was placed.
                    var constraint = container.physicsSystem().getPipeline().addConstraint(
                            null,
                            subLevel,
                            new FixedConstraintConfiguration(
                                    subLevel.logicalPose().position(),
                                    subLevel.logicalPose().rotationPoint(),
                                    subLevel.logicalPose().orientation()));
                    if (constraint == null) {
                        throw new IllegalStateException("Could not fix placed body " + id);
                    }
                    constraints.add(constraint);
                }
                admission.ticketLease().retain(id);
            }
        } catch (RuntimeException | ProjectorAdmissionException failure) {
            for (PhysicsConstraintHandle constraint : constraints) {
                constraint.remove();
            }
            admission.ticketLease().releaseAll();
            rollback(container, placed);
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.protection_failed", failure);
        }

        // Sweep length plus 6 blocks, divided by FRONTIER_SPEED and scaled by 20 into ticks, with
        // a floor of 1. Example: sweep 14, speed 4 gives (14 + 6) / 4 * 20 = 100 ticks.
        double distance = admission.sweepStart().distance(admission.sweepEnd()) + 6;
        int duration = Math.max(1, (int) Math.ceil(distance / ProjectorConfig.FRONTIER_SPEED.get() * 20));
        return new ProjectorPlacementHandle(admission, projectorPos, placed, constraints, duration);
    }

    public Set<UUID> placedBodyIds() {
        return placedBodyIds;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public ProjectorAdmission admission() {
        return admission;
    }

    /**
     * False once released or once the admission no longer holds for this projector position.
     */
    public boolean valid(ServerLevel level) {
        return !released && admission.validForPlacement(level, projectorPos);
    }

    public void release(ServerLevel level) {
        if (released) {
            return;
        }
        released = true;
        for (PhysicsConstraintHandle constraint : constraints) {
            constraint.remove();
        }
        admission.ticketLease().releaseAll();
    }

    /**
     * Releases first so constraints and tickets are gone before the bodies are removed; with no
     * container the bodies stay.
     */
    public void rollback(ServerLevel level) {
        release(level);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            rollback(container, placedBodyIds);
        }
    }

    /**
     * Only ids that still resolve to server sub-levels are removed; the rest are skipped.
     */
    private static void rollback(ServerSubLevelContainer container, Set<UUID> placed) {
        for (UUID id : placed) {
            var subLevel = container.getSubLevel(id);
            if (subLevel instanceof ServerSubLevel) {
                container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
            }
        }
    }
}
