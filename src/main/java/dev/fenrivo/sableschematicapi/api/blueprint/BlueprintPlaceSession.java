package dev.fenrivo.sableschematicapi.api.blueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3dc;

/**
 * One placement of a blueprint into a level, as post-process parsers see it: the level, the world
 * origin the blueprint is placed around, and the blueprint's global extra data.
 */
public record BlueprintPlaceSession(ServerLevel level, Vector3dc origin, CompoundTag globalExtraData) {
}
