// Stand-in for LowDragLib2's UIEvent: one input event (type, target, mouse button or key code) on its way from the
// target up through the target's ancestors.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class UIEvent {
    public final String type;
    public final UIElement target;
    public int button;
    public int keyCode;
    private boolean propagationStopped;

    public UIEvent(String type, UIElement target) {
        this.type = type;
        this.target = target;
    }

    /** The ancestors of the current element do not hear of this event. */
    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }
}
