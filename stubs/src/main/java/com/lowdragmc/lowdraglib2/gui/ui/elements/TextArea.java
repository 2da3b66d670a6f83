// Stand-in for LowDragLib2's TextArea: a multi-line text input keeping its lines and its style.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

import java.util.List;
import java.util.function.Consumer;

/**
 * Has no path for a player's typing, so the lines change only through setLines, unlike
 * LowDragLib2's TextArea, which takes typed edits.
 */
public class TextArea extends UIElement {
    private String[] lines = {""};
    private final TextAreaStyle textAreaStyle = new TextAreaStyle();

    public TextArea setLines(List<String> lines) {
        this.lines = lines.isEmpty() ? new String[] {""} : lines.toArray(String[]::new);
        return this;
    }

    /** The lines, one string each. */
    public String[] getValue() {
        return lines.clone();
    }

    public TextArea textAreaStyle(Consumer<TextAreaStyle> change) {
        change.accept(textAreaStyle);
        return this;
    }

    /** How the area draws its text and scroll bars; each setter keeps its value. */
    public static class TextAreaStyle {
        private int textColor = 0xFFFFFFFF;
        private int cursorColor = 0xFFFFFFFF;
        private boolean textShadow = true;
        private float fontSize = 9.0F;
        private ScrollDisplay verticalScrollDisplay = ScrollDisplay.AUTO;
        private ScrollDisplay horizontalScrollDisplay = ScrollDisplay.AUTO;
        private ScrollerMode viewMode = ScrollerMode.VERTICAL;
        private int lineSpacing;

        /** ARGB. */
        public TextAreaStyle textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** ARGB. */
        public TextAreaStyle cursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public TextAreaStyle textShadow(boolean textShadow) {
            this.textShadow = textShadow;
            return this;
        }

        public TextAreaStyle fontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public TextAreaStyle verticalScrollDisplay(ScrollDisplay display) {
            this.verticalScrollDisplay = display;
            return this;
        }

        public TextAreaStyle horizontalScrollDisplay(ScrollDisplay display) {
            this.horizontalScrollDisplay = display;
            return this;
        }

        public TextAreaStyle viewMode(ScrollerMode viewMode) {
            this.viewMode = viewMode;
            return this;
        }

        public TextAreaStyle lineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }
    }
}
