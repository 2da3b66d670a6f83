// Stand-in for Minecraft's HitResult: where a ray ended, and what it met there.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK
    }
}
