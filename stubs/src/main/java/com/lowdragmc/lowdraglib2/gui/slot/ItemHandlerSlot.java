// Stand-in for LowDragLib2's ItemHandlerSlot: one slot of an item handler, with the place and take rules the mod sets.
package com.lowdragmc.lowdraglib2.gui.slot;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class ItemHandlerSlot {
    private final IItemHandlerModifiable handler;
    private final int index;
    private Predicate<ItemStack> canPlace = stack -> true;
    private Predicate<Player> canTake = player -> true;

    public ItemHandlerSlot(IItemHandlerModifiable handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    public ItemHandlerSlot setCanPlace(Predicate<ItemStack> canPlace) {
        this.canPlace = canPlace;
        return this;
    }

    public ItemHandlerSlot setCanTake(Predicate<Player> canTake) {
        this.canTake = canTake;
        return this;
    }

    /** The slot's rule and the handler's both have to accept the stack. */
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && canPlace.test(stack) && handler.isItemValid(index, stack);
    }

    /** Inserts what the slot accepts and returns the rest (the whole stack when it may not be placed). */
    public ItemStack safeInsert(ItemStack stack) {
        if (!mayPlace(stack)) {
            return stack;
        }
        return handler.insertItem(index, stack, false);
    }
}
