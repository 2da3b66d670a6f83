// Stand-in for LowDragLib2's TextField: a one-line text input keeping its text and its text style.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class TextField extends UIElement {
    private String text = "";
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();

    public TextField setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> change) {
        change.accept(textFieldStyle);
        return this;
    }

    /** How the field draws its text; each setter keeps its value. */
    public static class TextFieldStyle {
        private int textColor = 0xFFFFFFFF;
        private int cursorColor = 0xFFFFFFFF;
        private boolean textShadow = true;
        private float fontSize = 9.0F;

        /** ARGB. */
        public TextFieldStyle textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** ARGB. */
        public TextFieldStyle cursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public TextFieldStyle textShadow(boolean textShadow) {
            this.textShadow = textShadow;
            return this;
        }

        public TextFieldStyle fontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }
    }
}
