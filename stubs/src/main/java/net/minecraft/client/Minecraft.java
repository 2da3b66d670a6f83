// Stand-in for the Minecraft client: the local player and level, the open screen, the font, the key
// options, the window, the textures, the connection and the game folder (a new temporary folder for each run).
// Nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final File gameDirectory;
    private final Window window = new Window(427, 240);
    private final TextureManager textureManager = new TextureManager();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    private Minecraft() {
        try {
            gameDirectory = Files.createTempDirectory("minecraft").toFile();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The client's end of the connection, while it is in a level. */
    public ClientPacketListener getConnection() {
        return level == null ? null : connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Replacing a screen removes the old one first, as the client does. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) {
            old.removed();
        }
    }

    /**
     * Runs the task at once on the calling thread, unlike Minecraft, which queues it for the
     * client thread when called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }
}
