// Stand-in for Sable's Pose3dc: a read-only view of a pose, which places a plot's local space in the level.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** Where the rotation point lands in the level. */
    Vector3dc position();

    Quaterniondc orientation();

    /** The local point the pose turns about. */
    Vector3dc rotationPoint();

    Vector3dc scale();

    /** Turns the local point into the level's space, in place: scaled and rotated about the rotation point, then moved. */
    default Vector3d transformPosition(Vector3d point) {
        return point.sub(rotationPoint()).mul(scale()).rotate(orientation()).add(position());
    }
}
