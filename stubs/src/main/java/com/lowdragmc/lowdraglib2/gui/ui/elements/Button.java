// Stand-in for LowDragLib2's Button: a clickable element with an optional text and icons drawn before it.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;

public class Button extends UIElement {
    private boolean showText = true;
    private final List<IGuiTexture> preIcons = new ArrayList<>();

    /** Hides the button's text, leaving only its icons. */
    public Button noText() {
        showText = false;
        return this;
    }

    public Button addPreIcon(IGuiTexture icon) {
        preIcons.add(icon);
        return this;
    }
}
