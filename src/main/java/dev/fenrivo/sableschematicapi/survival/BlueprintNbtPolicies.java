package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintNbtLoadDecision;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintNbtLoadMode;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The survival policy for blueprint block entity data. Data is loaded with its block; what it
 * holds is charged by {@link BlueprintBlockCostRules#quoteNbtLoad}.
 */
public final class BlueprintNbtPolicies {
    private BlueprintNbtPolicies() {
    }

    public static BlueprintNbtLoadDecision resolve(SableBlueprint blueprint, SableBlueprint.SubLevelData subLevel,
                                                   SableBlueprint.BlockData block, BlockState state, @Nullable CompoundTag rawTag) {
        // Data is loaded whenever there is a tag, whatever the block or body. With no tag there is
        // nothing to load.
        return new BlueprintNbtLoadDecision(rawTag == null ? BlueprintNbtLoadMode.SKIP : BlueprintNbtLoadMode.LOAD);
    }
}
