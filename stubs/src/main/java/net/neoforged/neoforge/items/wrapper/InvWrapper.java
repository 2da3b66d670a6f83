// Stand-in for NeoForge's InvWrapper: a vanilla container seen as an item handler. It takes the item handler's insert
// and extract rules over a list view of the container's own slots.
package net.neoforged.neoforge.items.wrapper;

import java.util.AbstractList;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class InvWrapper extends ItemStackHandler {
    /**
     * Ignores the container's canPlaceItem and stack limit, which NeoForge's InvWrapper obeys.
     */
    public InvWrapper(Container container) {
        super(0);
        stacks = new AbstractList<>() {
            @Override
            public ItemStack get(int slot) {
                return container.getItem(slot);
            }

            @Override
            public ItemStack set(int slot, ItemStack stack) {
                ItemStack old = container.getItem(slot);
                container.setItem(slot, stack);
                return old;
            }

            @Override
            public int size() {
                return container.getContainerSize();
            }
        };
    }
}
