package dev.fenrivo.sableschematicapi.survival;

import net.minecraft.world.item.ItemStack;

/**
 * One material of a machine's budget: the item (a single one), how many are required, how many
 * the material sources hold, and whether a source has no limit.
 */
public record BudgetLine(ItemStack item, int required, int available, boolean unlimited) {
    /**
     * An unlimited source meets any requirement. Otherwise an exactly equal count is enough.
     */
    public boolean satisfied() {
        return this.unlimited || this.available >= this.required;
    }
}
