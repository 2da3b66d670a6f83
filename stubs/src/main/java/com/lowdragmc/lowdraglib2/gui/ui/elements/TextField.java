// Stand-in for LowDragLib2's TextField: a one-line text input keeping its text and its text style. Text a player
// types is checked by the validator and then told to the responder; text the code sets is not.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class TextField extends UIElement {
    private String text = "";
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Predicate<String> textValidator = text -> true;
    private Consumer<String> textResponder = text -> {
    };

    public TextField setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextField setTextValidator(Predicate<String> textValidator) {
        this.textValidator = textValidator;
        return this;
    }

    public TextField setTextResponder(Consumer<String> textResponder) {
        this.textResponder = textResponder;
        return this;
    }

    /** Host: a player's edit leaving this text; refused (false) when the validator refuses it. */
    public boolean input(String text) {
        if (!textValidator.test(text)) {
            return false;
        }
        this.text = text;
        textResponder.accept(text);
        return true;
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
