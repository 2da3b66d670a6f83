// Stand-in for LowDragLib2's InventorySlots: the 36 player inventory slots (children in inventory order, 0-8 the
// hotbar), bound to the player's inventory when the ModularUI is made for that player.
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class InventorySlots extends UIElement {
    public static final int SIZE = 36;

    private final PlayerInventoryHandler handler = new PlayerInventoryHandler();
    private final List<ItemSlot> slots = new ArrayList<>();

    public InventorySlots() {
        for (int i = 0; i < SIZE; i++) {
            ItemSlot slot = new ItemSlot(new ItemHandlerSlot(handler, i));
            slot.slotStyle(style -> style.isPlayerSlot(true));
            slots.add(slot);
            addChild(slot);
        }
    }

    /** Changes every slot. */
    public InventorySlots apply(Consumer<ItemSlot> change) {
        slots.forEach(change);
        return this;
    }

    /** Called by ModularUI.of: the slots now show and change this player's inventory. */
    public void bind(Player player) {
        handler.bind(player.getInventory().items);
    }

    /** The main 36 stacks of the bound inventory; empty stacks while unbound. */
    private static final class PlayerInventoryHandler extends ItemStackHandler {
        private PlayerInventoryHandler() {
            super(SIZE);
        }

        private void bind(List<ItemStack> items) {
            stacks = items;
        }
    }
}
