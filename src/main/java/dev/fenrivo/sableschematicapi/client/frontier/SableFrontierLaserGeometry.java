package dev.fenrivo.sableschematicapi.client.frontier;

import java.util.List;

import org.joml.Vector3d;

/** Geometry of the projector's laser cone, which runs from the lens to the outline of the reveal plane. */
public final class SableFrontierLaserGeometry {

    /**
     * Never built: the class only holds the record below.
     */
    private SableFrontierLaserGeometry() {
    }

    /**
     * The cone's base: the corners of the plane's outline in world space, in order around it, and
     * their centre.
     */
    public record BasePolygon(List<Vector3d> points, Vector3d center) {
    }
}
