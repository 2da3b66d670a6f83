// Stand-in for Minecraft's LootContextParams: the loot parameters the game hands to block drops.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LootContextParams {
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY =
            new LootContextParam<>(ResourceLocation.withDefaultNamespace("block_entity"));

    private LootContextParams() {
    }
}
