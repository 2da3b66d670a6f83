// Stand-in for Minecraft's Screen: a titled screen that ticks while open and is told when it is removed.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public void tick() {
    }

    public void removed() {
    }
}
