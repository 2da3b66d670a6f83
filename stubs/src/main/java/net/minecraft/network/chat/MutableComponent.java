// Stand-in for Minecraft's MutableComponent: text contents, plain or translated from the lang files.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Nothing draws text here, so the formatting is not kept. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        return key == null ? text : Component.format(key, args);
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public String toString() {
        return getString();
    }
}
