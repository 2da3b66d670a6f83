package dev.fenrivo.sableschematicapi.client.frontier;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import org.joml.Vector3d;

/** The local frame the frontier's clip plane is measured in, shared by the plane setup and the shader. */
public final class SableFrontierCoordinates {

    private SableFrontierCoordinates() {
    }

    /**
     * Writes the body's render-space local origin into dest and returns it: the point of its plot
     * that its render pose turns about.
     */
    public static Vector3d renderOrigin(ClientSubLevel subLevel, Vector3d dest) {
        // Reads the render pose, so the plane is measured in the same frame the body is drawn in.
        // It allocates nothing: dest is returned for chaining.
        return dest.set(subLevel.renderPose().rotationPoint());
    }
}
