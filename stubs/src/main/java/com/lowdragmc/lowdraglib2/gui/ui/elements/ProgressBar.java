// Stand-in for LowDragLib2's ProgressBar: a value within a range, with a label child drawn over the bar.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class ProgressBar extends UIElement {
    private float min = 0.0F;
    private float max = 1.0F;
    private float progress;
    private final Label label = new Label();

    public ProgressBar() {
        addChild(label);
    }

    public ProgressBar setRange(float min, float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ProgressBar setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    /** Changes the label drawn over the bar. */
    public ProgressBar label(Consumer<Label> change) {
        change.accept(label);
        return this;
    }
}
