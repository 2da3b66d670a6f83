// Stand-in for Minecraft's ServerPlayer: the server's copy of a logged-in player.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** The message reaches the client's player, as the system chat packet would carry it. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        Player client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(getUUID())) {
            client.displayClientMessage(message, actionBar);
        }
    }
}
