// Stand-in for LowDragLib2's Vertical: vertical text alignment.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Vertical {
    /**
     * Only CENTER here; the library's enum also aligns to top and bottom.
     */
    CENTER
}
