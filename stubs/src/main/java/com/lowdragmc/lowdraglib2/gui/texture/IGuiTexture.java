// Stand-in for LowDragLib2's IGuiTexture: something a UI element draws. Nothing is drawn here.
package com.lowdragmc.lowdraglib2.gui.texture;

public interface IGuiTexture {
    /** Draws nothing. */
    IGuiTexture EMPTY = new IGuiTexture() {
        @Override
        public IGuiTexture copy() {
            return this;
        }
    };

    /** An independent copy, so a caller can change it without touching the shared original. */
    IGuiTexture copy();
}
