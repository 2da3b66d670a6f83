// Stand-in for LowDragLib2's Button: a clickable element with an optional text and icons drawn before it. A click runs
// its client handler in the UI it belongs to, and its server handler in the server twin's matching button.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Button extends UIElement {
    private boolean showText = true;
    private Component text = Component.empty();
    private final List<IGuiTexture> preIcons = new ArrayList<>();
    private final Label.TextStyle textStyle = new Label.TextStyle();
    private final ButtonStyle buttonStyle = new ButtonStyle();
    private Consumer<UIEvent> onClick;
    private Consumer<UIEvent> onServerClick;

    /** Hides the button's text, leaving only its icons. */
    public Button noText() {
        showText = false;
        return this;
    }

    public Button setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    public Button addPreIcon(IGuiTexture icon) {
        preIcons.add(icon);
        return this;
    }

    public Button textStyle(Consumer<Label.TextStyle> change) {
        change.accept(textStyle);
        return this;
    }

    public Button buttonStyle(Consumer<ButtonStyle> change) {
        change.accept(buttonStyle);
        return this;
    }

    /** Runs on the side whose UI was clicked (the client). */
    public Button setOnClick(Consumer<UIEvent> onClick) {
        this.onClick = onClick;
        return this;
    }

    /** Runs on the server, in the server UI's button of the same place in the tree. */
    public Button setOnServerClick(Consumer<UIEvent> onServerClick) {
        this.onServerClick = onServerClick;
        return this;
    }

    /** Host: the client handler of a click on this button. */
    public void click(UIEvent event) {
        if (onClick != null) {
            onClick.accept(event);
        }
    }

    /** Host: the server handler of a click on this (server UI's) button. */
    public void serverClick(UIEvent event) {
        if (onServerClick != null) {
            onServerClick.accept(event);
        }
    }

    /** The textures of the button's states; each setter keeps its value. */
    public static class ButtonStyle {
        private IGuiTexture baseTexture;
        private IGuiTexture hoverTexture;
        private IGuiTexture pressedTexture;

        public ButtonStyle baseTexture(IGuiTexture baseTexture) {
            this.baseTexture = baseTexture;
            return this;
        }

        public ButtonStyle hoverTexture(IGuiTexture hoverTexture) {
            this.hoverTexture = hoverTexture;
            return this;
        }

        public ButtonStyle pressedTexture(IGuiTexture pressedTexture) {
            this.pressedTexture = pressedTexture;
            return this;
        }
    }
}
