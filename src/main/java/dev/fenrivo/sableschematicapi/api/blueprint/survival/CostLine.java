package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Items a cost rule asks for: the rule's id, the stack (its count is the amount) and what it pays for. */
public record CostLine(ResourceLocation ruleId, ItemStack stack, Component description) {
}
