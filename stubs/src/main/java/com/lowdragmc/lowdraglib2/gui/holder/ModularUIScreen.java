// Stand-in for LowDragLib2's ModularUIScreen: the client screen showing a ModularUI. Its tick ticks the UI tree; its
// removal closes the UI (and so the UI's server twin).
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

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

    @Override
    public void removed() {
        modularUI.close();
    }
}
