// Stand-in for Minecraft's LootContextParam: a typed key of the values handed to a loot table.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
