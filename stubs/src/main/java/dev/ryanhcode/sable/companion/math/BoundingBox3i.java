// Stand-in for Sable's BoundingBox3i: an integer box with inclusive corners, and the shared EMPTY box.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    /** The box of nothing: inverted, so its volume is 0. Callers compare against it by reference. */
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);

    @Override
    public int volume() {
        int x = maxX - minX + 1;
        int y = maxY - minY + 1;
        int z = maxZ - minZ + 1;
        return x <= 0 || y <= 0 || z <= 0 ? 0 : x * y * z;
    }
}
