package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintBlockRef;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What building one blueprint block in survival takes: the block, its resolved state, its own copy
 * of the block entity tag (null when it has none) and whether that tag may be loaded.
 */
public record BlueprintBuildBlockPayload(
        BlueprintBlockRef ref,
        SableBlueprint.SubLevelData subLevel,
        SableBlueprint.BlockData block,
        BlockState state,
        @Nullable CompoundTag blockEntityTag,
        BlueprintNbtLoadDecision nbtDecision
) {
}
