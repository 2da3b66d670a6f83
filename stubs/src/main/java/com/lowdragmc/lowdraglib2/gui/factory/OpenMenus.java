// Part of the LowDragLib2 stand-in, shared by its menu factories: the menu each server player has open, with its
// server UI. As in single player, opening builds the server UI (for the server player) and its client twin (for
// Minecraft's local player), and the client twin becomes the client's screen.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class OpenMenus<H> {
    private final Map<UUID, Open<H>> open = new HashMap<>();

    /**
     * Closes the menu the player had open, then opens one whose UI each side builds from its own holder; the menu
     * stays open while the server holder is valid.
     */
    synchronized void open(ServerPlayer player, Function<Player, H> holder, Function<H, ModularUI> createUI, Predicate<H> valid) {
        close(player);
        H serverHolder = holder.apply(player);
        ModularUI serverUi = createUI.apply(serverHolder);
        open.put(player.getUUID(), new Open<>(serverHolder, serverUi, valid));
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        if (local != null && local.getUUID().equals(player.getUUID())) {
            ModularUI clientUi = createUI.apply(holder.apply(local));
            clientUi.linkServerTwin(serverUi);
            minecraft.setScreen(new ModularUIScreen(clientUi, Component.empty()));
        }
    }

    /** The player's open server UI, or null. */
    synchronized ModularUI menu(ServerPlayer player) {
        Open<H> menu = open.get(player.getUUID());
        if (menu != null && menu.ui.isClosed()) {
            open.remove(player.getUUID());
            return null;
        }
        return menu == null ? null : menu.ui;
    }

    /** Closes the player's menu once it is closed or its server holder is no longer valid. */
    synchronized void tick(ServerPlayer player) {
        Open<H> menu = open.get(player.getUUID());
        if (menu != null && (menu.ui.isClosed() || !menu.valid.test(menu.holder))) {
            close(player);
        }
    }

    /** Closes the player's server UI, and the client screen if it shows that UI's twin. */
    synchronized void close(ServerPlayer player) {
        Open<H> menu = open.remove(player.getUUID());
        if (menu == null) {
            return;
        }
        menu.ui.close();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof ModularUIScreen screen && screen.getModularUI().getServerTwin() == menu.ui) {
            minecraft.setScreen(null);
        }
    }

    private record Open<H>(H holder, ModularUI ui, Predicate<H> valid) {
    }
}
