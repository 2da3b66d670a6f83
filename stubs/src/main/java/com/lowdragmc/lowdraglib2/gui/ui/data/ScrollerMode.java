// Stand-in for LowDragLib2's ScrollerMode: the directions a scroller view scrolls in.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollerMode {
    /**
     * Only VERTICAL here; the library's enum also has horizontal modes.
     */
    VERTICAL
}
