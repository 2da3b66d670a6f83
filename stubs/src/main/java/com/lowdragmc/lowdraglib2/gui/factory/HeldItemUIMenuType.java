// Stand-in for LowDragLib2's HeldItemUIMenuType: menus opened from the item in a player's hand. As in single player,
// opening builds the server UI (for the server player) and its client twin (for Minecraft's local player), and the
// client twin becomes the client's screen.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HeldItemUIMenuType {
    /** The open held-item menu of each server player. */
    private static final Map<UUID, OpenMenu> OPEN = new HashMap<>();

    private HeldItemUIMenuType() {
    }

    /**
     * Opens the menu of the item in that hand, closing any held-item menu the player had open; false when the item
     * is not a HeldItemUI.
     */
    public static synchronized boolean openUI(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof HeldItemUI menu)) {
            return false;
        }
        closeServer(player);
        HeldItemUIHolder serverHolder = new HeldItemUIHolder(player, hand, stack);
        ModularUI serverUi = menu.createUI(serverHolder);
        OPEN.put(player.getUUID(), new OpenMenu(menu, serverHolder, serverUi));
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        if (local != null && local.getUUID().equals(player.getUUID())) {
            ModularUI clientUi = menu.createUI(new HeldItemUIHolder(local, hand, local.getItemInHand(hand)));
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

    /** Host, each server tick: closes the player's menu once its item's stillValid turns false. */
    public static synchronized void tickServer(ServerPlayer player) {
        OpenMenu open = OPEN.get(player.getUUID());
        if (open != null && (open.ui.isClosed() || !open.menu.stillValid(open.holder))) {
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

    private record OpenMenu(HeldItemUI menu, HeldItemUIHolder holder, ModularUI ui) {
    }

    /** An item whose use can open a held-item menu. */
    public interface HeldItemUI {
        ModularUI createUI(HeldItemUIHolder holder);

        /** Checked on the server each tick; the menu closes once this is false. */
        default boolean stillValid(HeldItemUIHolder holder) {
            return true;
        }
    }

    /** Who opened the menu, with which hand, and the stack that was in it. */
    public static class HeldItemUIHolder {
        public final Player player;
        public final InteractionHand hand;
        public final ItemStack itemStack;

        public HeldItemUIHolder(Player player, InteractionHand hand, ItemStack itemStack) {
            this.player = player;
            this.hand = hand;
            this.itemStack = itemStack;
        }
    }
}
