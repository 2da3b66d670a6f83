package dev.fenrivo.sableschematicapi.survival;

import net.minecraft.world.item.ItemStack;

/** Somewhere a machine takes building materials from. Items match by item and components. */
public interface BlueprintCannonMaterialSource {
    /** An unlimited source can pay any amount. */
    boolean unlimited();

    /** How many items like the required stack could be taken now. */
    int available(ItemStack required);

    /** Takes up to count items like the required stack and returns how many it took. */
    int consume(ItemStack required, int count);
}
