package dev.fenrivo.sableschematicapi.survival;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** How much of one material a machine's sources hold together. */
public final class BlueprintCannonMaterialBudget {
    private BlueprintCannonMaterialBudget() {
    }

    /** The sum over the sources, capped at Integer.MAX_VALUE; an unlimited source makes the whole unlimited. */
    public static Availability availability(ServerLevel level, BlockPos machinePos, ItemStack oneItem) {
        long available = 0L;
        for (BlueprintCannonMaterialSource source : BlueprintCannonMaterialSources.sources(level, machinePos)) {
            // The first unlimited source ends the sum, and the amount reported is then
            // Integer.MAX_VALUE.
            if (source.unlimited()) {
                return new Availability(Integer.MAX_VALUE, true);
            }
            // The sum is kept in a long and clamped at every step, so it cannot wrap. A negative
            // count adds nothing.
            available = Math.min(Integer.MAX_VALUE, available + Math.max(0, source.available(oneItem)));
        }
        return new Availability((int) available, false);
    }

    public record Availability(int available, boolean unlimited) {
    }
}
