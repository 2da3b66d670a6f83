package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintPlaceSession;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** Reads the operations of one sidecar, the compound stored under the sidecar's id in the global extra data. */
@FunctionalInterface
public interface BlueprintPostProcessOperationParser {
    /**
     * Each returned operation's type selects its mapper and cost strategy. Operations with equal
     * stable keys count as one.
     */
    List<? extends BlueprintPostProcessOperation> parse(BlueprintPlaceSession session, CompoundTag sidecarData, SableBlueprint blueprint);
}
