// Stand-in for Minecraft's BlockBehaviour: the base of blocks, built from block properties, with the hooks the game
// calls on a block's states (use, drops, a neighbour's change).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    /** A use with nothing the held item does first. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A neighbouring position changed, such as the redstone power given off there. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
    }

    /** As a plain block loot table: the block's own item, when it has one. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Item item = state.getBlock().asItem();
        List<ItemStack> drops = new ArrayList<>();
        if (item != Items.AIR) {
            drops.add(new ItemStack(item));
        }
        return drops;
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }
}
