// Stand-in for LowDragLib2's ScrollerView: a view port holding a view container, whose children are the scrolled
// content, and a vertical scroll bar. Nothing is laid out, so nothing actually moves when it scrolls.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

import java.util.function.Consumer;

public class ScrollerView extends UIElement {
    protected final Scroller verticalScroller = new Scroller();
    private final UIElement viewPort = new UIElement();
    private final UIElement viewContainer = new UIElement();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();

    public ScrollerView() {
        viewPort.addChild(viewContainer);
        addChildren(viewPort, verticalScroller);
        verticalScroller.setOnValueChanged(this::onVerticalScroll);
    }

    public ScrollerView viewPort(Consumer<UIElement> change) {
        change.accept(viewPort);
        return this;
    }

    public ScrollerView viewContainer(Consumer<UIElement> change) {
        change.accept(viewContainer);
        return this;
    }

    public ScrollerView scrollerStyle(Consumer<ScrollerStyle> change) {
        change.accept(scrollerStyle);
        return this;
    }

    public ScrollerView addScrollViewChild(UIElement child) {
        viewContainer.addChild(child);
        return this;
    }

    public ScrollerView clearAllScrollViewChildren() {
        viewContainer.clearAllChildren();
        return this;
    }

    /** Moves the content to the scroll bar's new position; the content is not laid out here. */
    protected void onVerticalScroll(float value) {
    }

    /** Which scroll bars show and how the view scrolls; each setter keeps its value. */
    public static class ScrollerStyle {
        private ScrollerMode mode = ScrollerMode.VERTICAL;
        private ScrollDisplay horizontalScrollDisplay = ScrollDisplay.AUTO;
        private ScrollDisplay verticalScrollDisplay = ScrollDisplay.AUTO;

        public ScrollerStyle mode(ScrollerMode mode) {
            this.mode = mode;
            return this;
        }

        public ScrollerStyle horizontalScrollDisplay(ScrollDisplay display) {
            this.horizontalScrollDisplay = display;
            return this;
        }

        public ScrollerStyle verticalScrollDisplay(ScrollDisplay display) {
            this.verticalScrollDisplay = display;
            return this;
        }
    }
}
