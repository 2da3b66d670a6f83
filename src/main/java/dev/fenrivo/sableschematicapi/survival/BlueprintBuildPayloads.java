/*
 * Turns one block entry of a blueprint sub-level into a build payload. resolve checks the palette
 * id, looks up the block state, fetches a copy of the block-entity NBT if the entry has valid
 * entity data, and passes all of these to BlueprintNbtPolicies for an NBT load decision. The
 * payload also carries a reference built from the sub-level id and the block's local position.
 */
package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintBlockRef;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintBuildBlockPayload;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintNbtLoadDecision;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlueprintBuildPayloads {
    private BlueprintBuildPayloads() {
    }

    public static BlueprintBuildBlockPayload resolve(SableBlueprint blueprint, SableBlueprint.SubLevelData subLevel, SableBlueprint.BlockData block) {
        // A bad palette id is a hard failure that aborts the resolve, not a skipped block. For
        // example, a palette of size 3 accepts only ids 0 to 2.
        if (block.paletteId() < 0 || block.paletteId() >= subLevel.blockPalette().size()) {
            throw new IllegalStateException("Invalid blueprint palette id " + block.paletteId());
        }
        BlockState state = subLevel.blockPalette().get(block.paletteId());
        CompoundTag rawTag = rawBlockEntityTag(subLevel, block);
        // The policy may receive a null tag, either because the block has no entity data or
        // because its entity index is out of range.
        BlueprintNbtLoadDecision decision = BlueprintNbtPolicies.resolve(blueprint, subLevel, block, state, rawTag);
        return new BlueprintBuildBlockPayload(
                new BlueprintBlockRef(subLevel.id(), block.localPos()),
                subLevel,
                block,
                state,
                rawTag,
                decision);
    }

    private static @Nullable CompoundTag rawBlockEntityTag(SableBlueprint.SubLevelData subLevel, SableBlueprint.BlockData block) {
        if (!block.hasBlockEntityData()) {
            return null;
        }
        // Unlike the palette check, an out-of-range block-entity index is tolerated and treated as
        // having no entity data.
        if (block.blockEntityDataId() < 0 || block.blockEntityDataId() >= subLevel.blockEntities().size()) {
            return null;
        }
        // The tag is copied, so changes to the payload's tag do not reach the blueprint's stored
        // block-entity list.
        return subLevel.blockEntities().get(block.blockEntityDataId()).copy();
    }
}
