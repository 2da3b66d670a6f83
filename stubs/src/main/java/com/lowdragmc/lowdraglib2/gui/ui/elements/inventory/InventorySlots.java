// Stand-in for LowDragLib2's InventorySlots: the 36 player inventory slots (children in inventory order, 0-8 the
// hotbar), bound to the player's inventory when the ModularUI is made for that player.
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.slot.ItemHandlerSlot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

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
        handler.inventory = player.getInventory();
    }

    /** The main 36 stacks of the bound inventory; empty stacks while unbound. */
    private static final class PlayerInventoryHandler implements IItemHandlerModifiable {
        private Inventory inventory;

        @Override
        public int getSlots() {
            return SIZE;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inventory == null ? ItemStack.EMPTY : inventory.getItem(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            if (inventory != null) {
                inventory.setItem(slot, stack);
                inventory.setChanged();
            }
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (inventory == null || stack.isEmpty()) {
                return stack;
            }
            ItemStack existing = inventory.getItem(slot);
            if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
                return stack;
            }
            int moved = Math.min(stack.getCount(), Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount());
            if (moved <= 0) {
                return stack;
            }
            if (!simulate) {
                setStackInSlot(slot, stack.copyWithCount(existing.getCount() + moved));
            }
            return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = getStackInSlot(slot);
            int moved = Math.min(amount, existing.getCount());
            if (moved <= 0) {
                return ItemStack.EMPTY;
            }
            if (!simulate) {
                setStackInSlot(slot, existing.getCount() == moved ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - moved));
            }
            return existing.copyWithCount(moved);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 99;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }
}
