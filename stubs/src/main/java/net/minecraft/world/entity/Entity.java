// Stand-in for Minecraft's Entity: an id, the level it is in, its position and where it looks.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    private Level level;
    private boolean shiftKeyDown;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Only stores the position; the game's Entity also moves its bounding box.
     */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * Keeps even non-finite values, which the game discards.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
