// Stand-in for Sable's FixedConstraintConfiguration: a joint that holds a body at a pose relative to the other side.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public record FixedConstraintConfiguration(Vector3dc position, Vector3dc rotationPoint, Quaterniondc orientation) {
}
