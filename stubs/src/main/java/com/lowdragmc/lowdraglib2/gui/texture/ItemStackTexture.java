// Stand-in for LowDragLib2's ItemStackTexture: a texture showing an item stack, which it keeps.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.world.item.ItemStack;

public class ItemStackTexture implements IGuiTexture {
    private final ItemStack stack;

    public ItemStackTexture(ItemStack stack) {
        this.stack = stack.copy();
    }

    @Override
    public IGuiTexture copy() {
        return new ItemStackTexture(stack);
    }
}
