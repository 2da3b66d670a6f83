package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block of the mod. */
public final class SableSchematicApiBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, SableSchematicApi.MOD_ID);

    private SableSchematicApiBlocks() {
    }
}
