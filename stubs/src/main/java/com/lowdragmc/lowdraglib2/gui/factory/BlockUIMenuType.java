// Stand-in for LowDragLib2's BlockUIMenuType: menus opened from a block in the world. As in single player, opening
// builds the server UI (for the server player, over the server's block) and its client twin (for Minecraft's local
// player, over the client's copy of the block), and the client twin becomes the client's screen.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BlockUIMenuType {
    /** The open block menu of each server player. */
    private static final Map<UUID, OpenMenu> OPEN = new HashMap<>();

    private BlockUIMenuType() {
    }

    /** Opens the menu of the block at pos, closing any block menu the player had open; false when it is not a BlockUI. */
    public static synchronized boolean openUI(ServerPlayer player, BlockPos pos) {
        if (!(player.level().getBlockState(pos).getBlock() instanceof BlockUI menu)) {
            return false;
        }
        closeServer(player);
        ModularUI serverUi = menu.createUI(new BlockUIHolder(player, pos));
        OPEN.put(player.getUUID(), new OpenMenu(menu, pos, serverUi));
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        if (local != null && local.getUUID().equals(player.getUUID())) {
            ModularUI clientUi = menu.createUI(new BlockUIHolder(local, pos));
            clientUi.linkServerTwin(serverUi);
            minecraft.setScreen(new ModularUIScreen(clientUi, Component.empty()));
        }
        return true;
    }

    /** Host: the player's open server UI, or null. */
    public static synchronized ModularUI openMenu(ServerPlayer player) {
        OpenMenu open = OPEN.get(player.getUUID());
        if (open != null && open.ui.isClosed()) {
            OPEN.remove(player.getUUID());
            return null;
        }
        return open == null ? null : open.ui;
    }

    /** Host, each server tick: closes the player's menu once its block is gone from where it was opened. */
    public static synchronized void tickServer(ServerPlayer player) {
        OpenMenu open = OPEN.get(player.getUUID());
        if (open != null && (open.ui.isClosed() || player.level().getBlockState(open.pos).getBlock() != open.menu)) {
            closeServer(player);
        }
    }

    /** Host: closes the player's server UI, and the client screen if it shows that UI's twin. */
    public static synchronized void closeServer(ServerPlayer player) {
        OpenMenu open = OPEN.remove(player.getUUID());
        if (open == null) {
            return;
        }
        open.ui.close();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof ModularUIScreen screen && screen.getModularUI().getServerTwin() == open.ui) {
            minecraft.setScreen(null);
        }
    }

    private record OpenMenu(BlockUI menu, BlockPos pos, ModularUI ui) {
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
