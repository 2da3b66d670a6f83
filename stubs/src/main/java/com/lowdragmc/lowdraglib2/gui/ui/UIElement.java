// Stand-in for LowDragLib2's UIElement: a node of the UI tree with an id, classes, local stylesheets, a style and
// a layout kept as plain values, children and a parent. Nothing is drawn or laid out.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Layout;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class UIElement {
    private String id = "";
    private final Set<String> classes = new LinkedHashSet<>();
    private final List<String> localStylesheets = new ArrayList<>();
    private final List<UIElement> children = new ArrayList<>();
    private UIElement parent;
    private final Layout layout = new Layout();
    private final Style style = new Style();

    public UIElement setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    /** LSS text scoped to this element and its children; kept as given, not parsed. */
    public UIElement addLocalStylesheet(String lss) {
        localStylesheets.add(lss);
        return this;
    }

    public UIElement layout(Consumer<Layout> change) {
        change.accept(layout);
        return this;
    }

    public UIElement style(Consumer<Style> change) {
        change.accept(style);
        return this;
    }

    /** Appends a child, taking it from its old parent first. */
    public UIElement addChild(UIElement child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
        return this;
    }

    public UIElement addChildren(UIElement... children) {
        for (UIElement child : children) {
            addChild(child);
        }
        return this;
    }

    /** Detaches every child; each removed subtree is told through onRemoved. */
    public UIElement clearAllChildren() {
        List<UIElement> removed = new ArrayList<>(children);
        children.clear();
        for (UIElement child : removed) {
            child.parent = null;
            child.onRemoved();
        }
        return this;
    }

    /** Called once per client tick while the screen is open; ticks the children too. */
    public void screenTick() {
        for (UIElement child : new ArrayList<>(children)) {
            child.screenTick();
        }
    }

    /** Called on the whole tree when the UI closes, and on a subtree removed from its parent. */
    protected void onRemoved() {
        for (UIElement child : new ArrayList<>(children)) {
            child.onRemoved();
        }
    }

    /** Every element of this subtree (this one first) of the given type, depth-first. */
    public <T extends UIElement> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(type, found);
        return found;
    }

    private <T extends UIElement> void collect(Class<T> type, List<T> found) {
        if (type.isInstance(this)) {
            found.add(type.cast(this));
        }
        for (UIElement child : children) {
            child.collect(type, found);
        }
    }
}
