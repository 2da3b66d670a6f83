package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintPlaceSession;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import net.minecraft.server.level.ServerLevel;

/** What a cost strategy sees when it prices an operation. */
public record BlueprintPostProcessCostContext(BlueprintPlaceSession session, SableBlueprint blueprint, ServerLevel level) {
}
