package dev.fenrivo.sableschematicapi.client.frontier;

import org.joml.Vector3f;

/**
 * One body's reveal clip plane, as the frontier shader reads it. In the body's local space, taken
 * from SableFrontierCoordinates.renderOrigin, the body shows where normal · point is below
 * distance, and fades out over gradientWidth beyond it.
 */
public final class SableFrontierData {
    /**
     * Starts false, with a zero normal, distance and gradient width.
     */
    private boolean enabled;
    private final Vector3f normal = new Vector3f();
    private float distance;
    private float gradientWidth;

    public boolean enabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A unit normal in the body's local space. */
    public Vector3f normal() {
        // Returns a copy, so the plane only moves through setNormal.
        return new Vector3f(this.normal);
    }

    public void setNormal(Vector3f normal) {
        // The components are copied, not normalized: the caller must pass a unit vector, because
        // the shader compares normal · point with distance.
        this.normal.set(normal);
    }

    public float distance() {
        return this.distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float gradientWidth() {
        return this.gradientWidth;
    }

    public void setGradientWidth(float gradientWidth) {
        this.gradientWidth = gradientWidth;
    }
}
