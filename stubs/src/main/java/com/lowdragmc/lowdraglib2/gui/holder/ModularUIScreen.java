// Stand-in for LowDragLib2's ModularUIScreen: the client screen showing a ModularUI. Its tick ticks the UI tree; its
// render draws the tree; its removal closes the UI (and so the UI's server twin).
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModularUIScreen extends Screen {
    private final ModularUI modularUI;

    public ModularUIScreen(ModularUI modularUI, Component title) {
        super(title);
        this.modularUI = modularUI;
    }

    public ModularUI getModularUI() {
        return modularUI;
    }

    @Override
    public void tick() {
        modularUI.tick();
    }

    /** One frame: the shown elements of the tree draw into the graphics. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        modularUI.getRoot().draw(new GUIContext(graphics));
    }

    @Override
    public void removed() {
        modularUI.close();
    }
}
