package dev.fenrivo.sableschematicapi.survival;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block entity type of the mod. */
public final class SableSchematicApiBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SableSchematicApi.MOD_ID);

    private SableSchematicApiBlockEntities() {
    }
}
