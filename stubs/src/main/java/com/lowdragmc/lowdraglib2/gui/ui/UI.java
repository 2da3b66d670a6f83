// Stand-in for LowDragLib2's UI: a root element with the stylesheets applied to the tree.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;

public class UI {
    private final UIElement root;
    private final List<Stylesheet> stylesheets;

    private UI(UIElement root, List<Stylesheet> stylesheets) {
        this.root = root;
        this.stylesheets = List.copyOf(stylesheets);
    }

    public static UI of(UIElement root) {
        return new UI(root, List.of());
    }

    public static UI of(UIElement root, List<Stylesheet> stylesheets) {
        return new UI(root, stylesheets);
    }

    public UIElement getRoot() {
        return root;
    }
}
