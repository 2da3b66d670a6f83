// Stand-in for Sable's BoundingBox3d: a box with double corners, its copy constructor and the EMPTY box.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
        implements BoundingBox3dc {
    public static final BoundingBox3d EMPTY = new BoundingBox3d(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

    public BoundingBox3d(BoundingBox3dc other) {
        this(other.minX(), other.minY(), other.minZ(), other.maxX(), other.maxY(), other.maxZ());
    }
}
