// Stand-in for LowDragLib2's Label: an element showing a text, with its text style kept as plain values.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Draws nothing of its own, so the text and style set here are only stored, unlike LowDragLib2's
 * Label, which renders its text on screen.
 */
public class Label extends UIElement {
    private Component text = Component.empty();
    private final TextStyle textStyle = new TextStyle();

    public Label setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    public Label textStyle(Consumer<TextStyle> change) {
        change.accept(textStyle);
        return this;
    }

    /** How a label's text is drawn; each setter keeps its value. */
    public static class TextStyle {
        private boolean adaptiveWidth = true;
        private boolean adaptiveHeight = true;
        private TextWrap textWrap;
        private int textColor = 0xFFFFFFFF;
        private boolean textShadow = true;
        private float fontSize = 9.0F;
        private Horizontal textAlignHorizontal = Horizontal.LEFT;
        private Vertical textAlignVertical = Vertical.CENTER;

        /** Whether the label's width follows its text. */
        public TextStyle adaptiveWidth(boolean adaptiveWidth) {
            this.adaptiveWidth = adaptiveWidth;
            return this;
        }

        /** Whether the label's height follows its text. */
        public TextStyle adaptiveHeight(boolean adaptiveHeight) {
            this.adaptiveHeight = adaptiveHeight;
            return this;
        }

        public TextStyle textWrap(TextWrap textWrap) {
            this.textWrap = textWrap;
            return this;
        }

        /** ARGB. */
        public TextStyle textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextStyle textShadow(boolean textShadow) {
            this.textShadow = textShadow;
            return this;
        }

        public TextStyle fontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public TextStyle textAlignHorizontal(Horizontal horizontal) {
            this.textAlignHorizontal = horizontal;
            return this;
        }

        public TextStyle textAlignVertical(Vertical vertical) {
            this.textAlignVertical = vertical;
            return this;
        }
    }
}
