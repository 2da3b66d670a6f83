// Stand-in for Minecraft's ItemProperties: the model predicates of each item, by id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    /** Every registered predicate, item by item. */
    public static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new LinkedHashMap<>();

    private ItemProperties() {
    }

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
    }

    /** The item's predicate of that name, or null. */
    public static ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        // Minecraft's also checks generic predicates such as cooldown; this stub has none.
        return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
    }
}
