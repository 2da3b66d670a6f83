// Stand-in for LowDragLib2's HeldItemUIMenuType: menus opened from the item in a player's hand, each side building
// its UI over its own player's stack.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HeldItemUIMenuType {
    private static final OpenMenus<HeldItemUIHolder> OPEN = new OpenMenus<>();

    private HeldItemUIMenuType() {
    }

    /**
     * Opens the menu of the item in that hand, closing any held-item menu the player had open; false when the item
     * is not a HeldItemUI.
     */
    public static boolean openUI(ServerPlayer player, InteractionHand hand) {
        if (!(player.getItemInHand(hand).getItem() instanceof HeldItemUI menu)) {
            return false;
        }
        OPEN.open(player, side -> new HeldItemUIHolder(side, hand, side.getItemInHand(hand)), menu::createUI, menu::stillValid);
        return true;
    }

    /** Host: the player's open server UI, or null. */
    public static ModularUI openMenu(ServerPlayer player) {
        return OPEN.menu(player);
    }

    /** Host, each server tick: closes the player's menu once its item's stillValid turns false. */
    public static void tickServer(ServerPlayer player) {
        OPEN.tick(player);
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
