// Stand-in for Create's AllItems: the clipboard item.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllItems {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Create.ID);

    /**
     * Create's clipboard is a block item, here plain Item.
     */
    public static final DeferredHolder<Item, Item> CLIPBOARD = ITEMS.register("clipboard", () -> new Item(new Item.Properties().stacksTo(1)));

    private AllItems() {
    }
}
