package dev.fenrivo.sableschematicapi.api.blueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * One placement of a blueprint into a level, as post-process parsers see it: the level, the world
 * origin the blueprint is placed around, and the blueprint's global extra data.
 */
public final class BlueprintPlaceSession {
    private final ServerLevel level;
    private final Vector3dc origin;
    private final CompoundTag globalExtraData;

    /** The origin and extra data are copied, so later changes by the caller do not reach the session. */
    public BlueprintPlaceSession(ServerLevel level, Vector3dc origin, CompoundTag globalExtraData) {
        this.level = level;
        this.origin = new Vector3d(origin);
        this.globalExtraData = globalExtraData.copy();
    }

    public ServerLevel level() {
        return this.level;
    }

    public Vector3dc origin() {
        return this.origin;
    }

    public CompoundTag globalExtraData() {
        return this.globalExtraData.copy();
    }
}
