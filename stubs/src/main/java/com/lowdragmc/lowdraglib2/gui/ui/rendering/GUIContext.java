// Stand-in for LowDragLib2's GUIContext: what an element draws with during one frame.
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import net.minecraft.client.gui.GuiGraphics;

public class GUIContext {
    public final GuiGraphics graphics;

    public GUIContext(GuiGraphics graphics) {
        this.graphics = graphics;
    }
}
