package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintPlaceSession;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import net.minecraft.server.level.ServerLevel;

/** What a mapper sees when it admits an operation. */
public record BlueprintPostProcessAdmissionContext(BlueprintPlaceSession session, SableBlueprint blueprint, ServerLevel level) {
}
