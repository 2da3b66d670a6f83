// Stand-in for LowDragLib2's element style: the values the mod sets (tooltips, background) kept in fields.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Style {
    private List<Component> tooltips = List.of();
    private IGuiTexture backgroundTexture = IGuiTexture.EMPTY;

    /** The lines shown while the element is hovered. */
    public Style tooltips(Component... tooltips) {
        this.tooltips = List.of(tooltips);
        return this;
    }

    public List<Component> getTooltips() {
        return tooltips;
    }

    public Style backgroundTexture(IGuiTexture backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
        return this;
    }
}
