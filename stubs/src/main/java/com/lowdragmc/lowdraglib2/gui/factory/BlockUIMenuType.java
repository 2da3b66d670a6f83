// Stand-in for LowDragLib2's BlockUIMenuType: menus opened from a block in the world, each side building its UI over
// its own copy of the block.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BlockUIMenuType {
    private static final OpenMenus<BlockUIHolder> OPEN = new OpenMenus<>();

    private BlockUIMenuType() {
    }

    /** Opens the menu of the block at pos, closing any block menu the player had open; false when it is not a BlockUI. */
    public static boolean openUI(ServerPlayer player, BlockPos pos) {
        if (!(player.level().getBlockState(pos).getBlock() instanceof BlockUI menu)) {
            return false;
        }
        OPEN.open(player, side -> new BlockUIHolder(side, pos), menu::createUI,
                holder -> holder.player.level().getBlockState(holder.pos).getBlock() == menu);
        return true;
    }

    /** Host: the player's open server UI, or null. */
    public static ModularUI openMenu(ServerPlayer player) {
        return OPEN.menu(player);
    }

    /** Host, each server tick: closes the player's menu once its block is gone from where it was opened. */
    public static void tickServer(ServerPlayer player) {
        OPEN.tick(player);
    }

    /** A block whose use can open a menu. */
    public interface BlockUI {
        ModularUI createUI(BlockUIHolder holder);
    }

    /** Who opened the menu, and the position of the block, in that player's level. */
    public static class BlockUIHolder {
        public final Player player;
        public final BlockPos pos;

        public BlockUIHolder(Player player, BlockPos pos) {
            this.player = player;
            this.pos = pos;
        }
    }
}
