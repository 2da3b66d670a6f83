/*
 * Holds a list of item stacks in which stacks of the same item and components are merged into one
 * entry, and saves or loads that list as NBT under "items". Construction merges the input into
 * private copies. Reads return fresh copies of the stored stacks.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public record PaymentReceipt(List<ItemStack> items) {
    public static final PaymentReceipt EMPTY = new PaymentReceipt(List.of());

    /**
     * A null list becomes empty and empty stacks are dropped, so for example [4 stone, 3 stone] is
     * stored as [7 stone]. The stored list is unmodifiable.
     */
    public PaymentReceipt {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack item : items == null ? List.<ItemStack>of() : items) {
            merge(copies, item);
        }
        items = List.copyOf(copies);
    }

    @Override
    public List<ItemStack> items() {
        // Returns copies so that callers cannot change the counts of the stored stacks.
        return items.stream().map(ItemStack::copy).toList();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (ItemStack item : items) {
            list.add(item.saveOptional(registries));
        }
        tag.put("items", list);
        return tag;
    }

    public static PaymentReceipt load(CompoundTag tag, HolderLookup.Provider registries) {
        // Empty stacks are skipped while loading, and the constructor merges any duplicates again.
        ListTag list = tag.getList("items", Tag.TAG_COMPOUND);
        List<ItemStack> items = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            ItemStack item = ItemStack.parseOptional(registries, list.getCompound(i));
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return new PaymentReceipt(items);
    }

    public int totalItems() {
        long total = 0L;
        for (ItemStack item : items) {
            total += item.getCount();
        }
        // Sums the counts in a long and then clamps the result to Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    static void merge(List<ItemStack> target, ItemStack incoming) {
        if (incoming == null || incoming.isEmpty() || incoming.getCount() <= 0) {
            return;
        }
        for (ItemStack existing : target) {
            if (ItemStack.isSameItemSameComponents(existing, incoming)) {
                // Math.addExact throws ArithmeticException if the merged count would overflow an
                // int.
                existing.setCount(Math.addExact(existing.getCount(), incoming.getCount()));
                return;
            }
        }
        // Adds a copy, so later merges into this entry never change the caller's stack.
        target.add(incoming.copy());
    }
}
