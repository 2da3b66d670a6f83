// Stand-in for LowDragLib2's Selector: a dropdown of candidate values. It shows the selected value (when there is
// one) through the candidate UI provider, as its only child.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Selector<T> extends UIElement {
    private final List<T> candidates = new ArrayList<>();
    private UIElementProvider<T> candidateUIProvider;
    private T selected;
    private Consumer<T> onValueChanged;

    public Selector<T> setCandidates(List<T> candidates) {
        this.candidates.clear();
        this.candidates.addAll(candidates);
        return this;
    }

    public Selector<T> setCandidateUIProvider(UIElementProvider<T> provider) {
        this.candidateUIProvider = provider;
        showSelected();
        return this;
    }

    /** Sets the value; the change handler hears of it only when notify is true. */
    public Selector<T> setSelected(T value, boolean notify) {
        this.selected = value;
        showSelected();
        if (notify && onValueChanged != null) {
            onValueChanged.accept(value);
        }
        return this;
    }

    public Selector<T> setOnValueChanged(Consumer<T> onValueChanged) {
        this.onValueChanged = onValueChanged;
        return this;
    }

    /** Host: the player picks this candidate in the dropdown; the value is set and the change handler notified. */
    public void choose(T value) {
        if (!candidates.contains(value)) {
            throw new IllegalArgumentException("Not a candidate of this selector: " + value);
        }
        setSelected(value, true);
    }

    private void showSelected() {
        clearAllChildren();
        if (candidateUIProvider != null && selected != null) {
            addChild(candidateUIProvider.createUI(selected));
        }
    }
}
