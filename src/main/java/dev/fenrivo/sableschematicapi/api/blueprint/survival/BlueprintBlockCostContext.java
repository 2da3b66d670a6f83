package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Where block costs are quoted: the machine's level and the world origin of the quote. */
public record BlueprintBlockCostContext(ServerLevel level, Vec3 origin) {
}
