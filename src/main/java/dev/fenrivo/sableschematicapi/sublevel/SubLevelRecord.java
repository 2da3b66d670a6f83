package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One body as it was when the record was made: its own copy of the pose, and its world box. The name is null for
 * a body that was never named.
 */
public record SubLevelRecord(UUID uuid, ResourceKey<Level> dimension, String name, SubLevelLoadState loadState,
                             Pose3dc pose, BoundingBox3dc bounds) {
}
