// Stand-in for LowDragLib2's TextWrap: what a label does with text wider than its box.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum TextWrap {
    /** The text stays on one line and scrolls while hovered. */
    HOVER_ROLL,
    /** The text is drawn as it is, on one line. */
    NONE
}
