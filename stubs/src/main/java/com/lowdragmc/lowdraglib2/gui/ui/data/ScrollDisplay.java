// Stand-in for LowDragLib2's ScrollDisplay: when a scroll bar shows.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollDisplay {
    AUTO,
    NEVER
}
