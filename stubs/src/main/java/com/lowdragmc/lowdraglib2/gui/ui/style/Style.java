// Stand-in for LowDragLib2's element style: the values the mod sets (tooltips) kept in fields.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Style {
    private List<Component> tooltips = List.of();

    /** The lines shown while the element is hovered. */
    public Style tooltips(Component... tooltips) {
        this.tooltips = List.of(tooltips);
        return this;
    }
}
