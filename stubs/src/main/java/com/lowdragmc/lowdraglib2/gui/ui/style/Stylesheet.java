// Stand-in for LowDragLib2's Stylesheet: a named LSS sheet. Its rules are not parsed or applied.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import net.minecraft.resources.ResourceLocation;

public class Stylesheet {
    private final ResourceLocation id;

    public Stylesheet(ResourceLocation id) {
        this.id = id;
    }
}
