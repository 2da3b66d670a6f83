// Stand-in for LowDragLib2's UIEventListener: what an element runs when an event of its type reaches it.
package com.lowdragmc.lowdraglib2.gui.ui.event;

@FunctionalInterface
public interface UIEventListener {
    void onUIEvent(UIEvent event);
}
