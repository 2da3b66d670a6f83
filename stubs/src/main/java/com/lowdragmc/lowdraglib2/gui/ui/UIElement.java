// Stand-in for LowDragLib2's UIElement: a node of the UI tree with an id, classes, local stylesheets, a style and
// a layout kept as plain values, children and a parent, visibility, focus and event listeners. Nothing is laid out:
// an element's content box is its fixed size at (0, 0). Drawing only calls the elements' own draw hooks.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.Layout;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
    private final Map<String, List<UIEventListener>> listeners = new HashMap<>();
    private final Map<String, List<UIEventListener>> captureListeners = new HashMap<>();
    private boolean visible = true;
    private boolean display = true;
    private boolean active = true;
    private boolean overflowVisible = true;
    private boolean focusable;
    private boolean stopsInteractionEvents;
    /** On a root element: the element of its tree that has the focus. */
    private UIElement focused;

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

    public Style getStyle() {
        return style;
    }

    public UIElement getParent() {
        return parent;
    }

    public List<UIElement> getChildren() {
        return List.copyOf(children);
    }

    /** Whether the element is drawn; a hidden element still takes its place in the layout. */
    public UIElement setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Whether the element takes part in the layout at all. */
    public UIElement setDisplay(boolean display) {
        this.display = display;
        return this;
    }

    /** An inactive element shows but does not react to clicks. */
    public UIElement setActive(boolean active) {
        this.active = active;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /** Host: whether a player sees this element: it and all its ancestors are visible and displayed. */
    public boolean isShown() {
        return visible && display && (parent == null || parent.isShown());
    }

    public UIElement setOverflowVisible(boolean overflowVisible) {
        this.overflowVisible = overflowVisible;
        return this;
    }

    public UIElement setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    /** Key events go to the focused element of the tree first. */
    public void focus() {
        root().focused = this;
    }

    public void blur() {
        UIElement root = root();
        if (root.focused == this) {
            root.focused = null;
        }
    }

    /** Host: the focused element of this element's tree, or null. */
    public UIElement getFocused() {
        return root().focused;
    }

    private UIElement root() {
        return parent == null ? this : parent.root();
    }

    /** Events that reach this element go no further up the tree. */
    public UIElement stopInteractionEventsPropagation() {
        this.stopsInteractionEvents = true;
        return this;
    }

    /** Runs the listener for each event of that type ("mouseDown", "keyDown", ...) reaching this element. */
    public UIElement addEventListener(String type, UIEventListener listener) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
        return this;
    }

    /** With useCapture, the listener hears the event on its way down from the root, before the target does. */
    public UIElement addEventListener(String type, UIEventListener listener, boolean useCapture) {
        (useCapture ? captureListeners : listeners).computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
        return this;
    }

    /**
     * Host: delivers the event to the capture listeners from the root down to this target, then to the target and
     * each ancestor, until one stops it.
     */
    public void dispatchEvent(UIEvent event) {
        List<UIElement> path = new ArrayList<>();
        for (UIElement element = this; element != null; element = element.parent) {
            path.addFirst(element);
        }
        for (UIElement element : path) {
            if (run(element.captureListeners, event)) {
                return;
            }
        }
        for (UIElement element : path.reversed()) {
            if (run(element.listeners, event) || element.stopsInteractionEvents) {
                return;
            }
        }
    }

    private static boolean run(Map<String, List<UIEventListener>> listeners, UIEvent event) {
        for (UIEventListener listener : List.copyOf(listeners.getOrDefault(event.type, List.of()))) {
            listener.onUIEvent(event);
        }
        return event.isPropagationStopped();
    }

    public float getContentX() {
        return 0.0F;
    }

    public float getContentY() {
        return 0.0F;
    }

    public float getContentWidth() {
        return layout.fixedWidth();
    }

    public float getContentHeight() {
        return layout.fixedHeight();
    }

    /** Draws what the element adds over its background; nothing by default. */
    public void drawBackgroundAdditional(GUIContext context) {
    }

    /** Host: one frame of this subtree, skipping what is not shown. */
    public void draw(GUIContext context) {
        if (!visible || !display) {
            return;
        }
        drawBackgroundAdditional(context);
        for (UIElement child : new ArrayList<>(children)) {
            child.draw(context);
        }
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
