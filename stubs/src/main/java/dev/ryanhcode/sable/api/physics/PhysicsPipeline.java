// Stand-in for Sable's physics pipeline: the constraints between bodies and the teleport of a body. Nothing is
// simulated: a body stays at the pose it was given.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final List<PhysicsConstraintHandle> constraints = new ArrayList<>();

    /** Joins the second body to the first, or to the world when the first is null; the pose it holds is not simulated. */
    public PhysicsConstraintHandle addConstraint(ServerSubLevel first, ServerSubLevel second,
            FixedConstraintConfiguration configuration) {
        PhysicsConstraintHandle handle = new PhysicsConstraintHandle(first, second);
        constraints.add(handle);
        return handle;
    }

    /** The constraints in force: a constraint ends when it is removed or with a body it holds. */
    public List<PhysicsConstraintHandle> getConstraints() {
        constraints.removeIf(handle -> handle.isRemoved() || handle.getFirst() != null && handle.getFirst().isRemoved()
                || handle.getSecond().isRemoved());
        return List.copyOf(constraints);
    }

    /** Bodies here are not simulated and so have no velocity: there is nothing to stop. */
    public void resetVelocity(ServerSubLevel subLevel) {
    }

    /** Moves the body's pose to the position and orientation. */
    public void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation) {
        Pose3d pose = subLevel.logicalPose();
        pose.position().set(position);
        pose.orientation().set(orientation);
    }
}
