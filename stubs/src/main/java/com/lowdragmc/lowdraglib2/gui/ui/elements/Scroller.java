// Stand-in for LowDragLib2's Scroller: a scroll bar holding a position from 0 (start) to 1 (end).
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class Scroller extends UIElement {
    private float normalizedValue;
    private Consumer<Float> onValueChanged = value -> {
    };

    public Scroller setOnValueChanged(Consumer<Float> onValueChanged) {
        this.onValueChanged = onValueChanged;
        return this;
    }

    public float getNormalizedValue() {
        return normalizedValue;
    }

    /** Moves the bar; the change handler hears of it only when notify is true. */
    public Scroller setNormalizedValue(float value, boolean notify) {
        this.normalizedValue = Math.clamp(value, 0.0F, 1.0F);
        if (notify) {
            onValueChanged.accept(this.normalizedValue);
        }
        return this;
    }
}
