// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection. What it sends waits
// until the client's next tick, when the host delivers it to the client's packet listener, if that player is still
// the one playing there.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private static final Deque<Runnable> CLIENTBOUND = new ArrayDeque<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        CLIENTBOUND.add(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
                ((Packet<ClientGamePacketListener>) packet).handle(minecraft.getConnection());
            }
        });
    }

    /** Host, at the start of the client's tick: hands the waiting packets to the client. */
    public static void deliver() {
        for (int pending = CLIENTBOUND.size(); pending > 0; pending--) {
            CLIENTBOUND.poll().run();
        }
    }
}
