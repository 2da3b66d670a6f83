/*
 * Collects a machine's material sources by asking each of five neighbouring blocks for an
 * item-handler capability and wrapping each handler found. Each wrapper counts matching stacks
 * with simulated extraction and removes them with real extraction, slot by slot, so only what the
 * handler would actually release is counted or taken. BlueprintCannonMaterialBudget sums the
 * available counts over this list, and none of these wrappers is unlimited.
 */
package dev.fenrivo.sableschematicapi.survival;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The material sources of a machine: the item handlers of the blocks beside it to the north,
 * south, west and east and below, each reached on its face that touches the machine.
 */
public final class BlueprintCannonMaterialSources {
    /**
     * The order here is the order of the returned list; the block above the machine is never
     * asked.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST,
            Direction.DOWN
    };

    private BlueprintCannonMaterialSources() {
    }

    public static List<BlueprintCannonMaterialSource> sources(ServerLevel level, BlockPos machinePos) {
        List<BlueprintCannonMaterialSource> sources = new ArrayList<>();
        for (Direction side : SIDES) {
            // The neighbour is asked on the face pointing back at the machine, so for NORTH the
            // block to the north is queried on its south face. The two nulls leave the block state
            // and block entity for the lookup to find.
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, machinePos.relative(side), null, null, side.getOpposite());
            // Neighbours without an item handler are skipped, so the list can be empty, and the
            // budget then sees 0 available.
            if (handler != null) {
                sources.add(new ItemHandlerSource(handler));
            }
        }
        return sources;
    }

    /** Counts and takes only what the handler lets be extracted. */
    private record ItemHandlerSource(IItemHandler handler) implements BlueprintCannonMaterialSource {
        @Override
        public boolean unlimited() {
            return false;
        }

        @Override
        public int available(ItemStack required) {
            // The sum is a long and is clamped on return, so many full slots cannot overflow an
            // int.
            long available = 0L;
            for (int slot = 0; slot < this.handler.getSlots(); slot++) {
                ItemStack stack = this.handler.getStackInSlot(slot);
                if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, required)) {
                    // Simulated extraction removes nothing but reports what the slot would give,
                    // which can be less than the stack's count.
                    available += this.handler.extractItem(slot, stack.getCount(), true).getCount();
                }
            }
            return (int) Math.min(Integer.MAX_VALUE, available);
        }

        @Override
        public int consume(ItemStack required, int count) {
            int remaining = count;
            // Slots are taken in index order, and the loop stops as soon as the request is met.
            for (int slot = 0; slot < this.handler.getSlots() && remaining > 0; slot++) {
                if (ItemStack.isSameItemSameComponents(this.handler.getStackInSlot(slot), required)) {
                    remaining -= this.handler.extractItem(slot, remaining, false).getCount();
                }
            }
            // Returns the amount actually taken: for example, count 10 with 6 extractable returns
            // 6.
            return count - remaining;
        }
    }
}
