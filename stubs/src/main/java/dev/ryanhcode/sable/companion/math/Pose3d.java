// Stand-in for Sable's Pose3d: a pose with its own mutable vectors and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint, Vector3d scale) implements Pose3dc {
    /** A copy that shares no vector with the pose it is made from. */
    public Pose3d(Pose3dc other) {
        this(new Vector3d(other.position()), new Quaterniond(other.orientation()), new Vector3d(other.rotationPoint()),
                new Vector3d(other.scale()));
    }
}
