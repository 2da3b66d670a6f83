// Stand-in for Minecraft's ServerPlayer: the server's copy of a logged-in player, with the permission level the
// server's op list gives it.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Creative mode is what grants instabuild. */
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** The /op command's part: 0 for a player who is not an operator, up to 4. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Moves the player, into another level too. A change of level reaches the client as the respawn packet does (a
     * new client level) and the game bus hears of it.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        ResourceKey<Level> from = level().dimension();
        if (level == level()) {
            return;
        }
        setLevel(level);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(getUUID())) {
            minecraft.level = new ClientLevel(level.dimension());
            minecraft.player.setLevel(minecraft.level);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level.dimension()));
    }

    /** The message reaches the client's player, as the system chat packet would carry it. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        // Reaches the client at once, not on its next tick as queued packets do.
        Player client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(getUUID())) {
            client.displayClientMessage(message, actionBar);
        }
    }
}
