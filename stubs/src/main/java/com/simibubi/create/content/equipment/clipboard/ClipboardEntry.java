// Stand-in for Create's ClipboardEntry: one line of a clipboard page, ticked or not, with the item it is about.
package com.simibubi.create.content.equipment.clipboard;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record ClipboardEntry(boolean checked, Component text, ItemStack icon) {
}
