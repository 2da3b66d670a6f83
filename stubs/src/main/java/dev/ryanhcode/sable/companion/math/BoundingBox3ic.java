// Stand-in for Sable's BoundingBox3ic: a read-only view of an integer box with inclusive corners.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();

    /** The number of blocks inside, counting both corners; 0 when any side is inverted. */
    int volume();
}
