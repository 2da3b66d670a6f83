// Stand-in for NeoForge's ItemHandlerHelper: moving a stack into an item handler's slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in turn; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler destination, ItemStack stack, boolean simulate) {
        // A null destination throws here; NeoForge returns the stack.
        ItemStack rest = stack;
        for (int slot = 0; slot < destination.getSlots() && !rest.isEmpty(); slot++) {
            rest = destination.insertItem(slot, rest, simulate);
        }
        return rest;
    }
}
