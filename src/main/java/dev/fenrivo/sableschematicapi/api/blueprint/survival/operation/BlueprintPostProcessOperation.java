package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import net.minecraft.resources.ResourceLocation;

/** One step a blueprint asks for after its blocks are placed, parsed from a sidecar of its extra data. */
public interface BlueprintPostProcessOperation {
    /** Selects the mapper and cost strategy registered for this kind of operation. */
    ResourceLocation type();

    /** Equal keys mean the same operation, which is then handled once. */
    String stableKey();
}
