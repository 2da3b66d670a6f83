// Stand-in for Minecraft's NbtUtils: reads a block state from its {Name} compound. A missing or
// unknown name gives air, as in the game; properties are not modelled.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static BlockState readBlockState(HolderGetter<Block> blockGetter, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) {
            return Blocks.AIR.defaultBlockState();
        }
        ResourceLocation id = ResourceLocation.parse(tag.getString("Name"));
        return blockGetter.get(ResourceKey.create(Registries.BLOCK, id))
                .map(Block::defaultBlockState)
                .orElseGet(Blocks.AIR::defaultBlockState);
    }
}
