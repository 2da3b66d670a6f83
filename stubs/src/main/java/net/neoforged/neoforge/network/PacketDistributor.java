// Stand-in for NeoForge's PacketDistributor: a payload crosses by its own stream codec into a buffer and
// back out, and waits there until the receiving side's next tick runs its registered handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private static final Deque<Runnable> SERVERBOUND = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENTBOUND = new ArrayDeque<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = Minecraft.getInstance().player;
        // The server player is looked up by UUID on the in-process server when the payload is
        // delivered; nothing goes over a connection.
        send(payload, true, () -> ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(sender.getUUID()));
        for (CustomPacketPayload next : payloads) {
            sendToServer(next);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The payload is delivered only if this client's own player has that UUID, and is dropped
        // otherwise; NeoForge sends it over that player's connection.
        send(payload, false, () -> {
            Player client = Minecraft.getInstance().player;
            return client != null && client.getUUID().equals(player.getUUID()) ? client : null;
        });
        for (CustomPacketPayload next : payloads) {
            sendToPlayer(player, next);
        }
    }

    /** To every player in that level's dimension. */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level().dimension() == level.dimension()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(CustomPacketPayload payload, boolean toServer, java.util.function.Supplier<Player> receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        IPayloadHandler<T> handler = registration == null ? null : toServer ? registration.serverHandler() : registration.clientHandler();
        if (handler == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        (toServer ? SERVERBOUND : CLIENTBOUND).add(() -> {
            T received = registration.codec().decode(buffer);
            Player player = receiver.get();
            if (player != null) {
                handler.handle(received, () -> player);
            }
        });
    }

    /** Runs the payloads waiting for one side; the host calls it at the start of that side's tick. */
    public static void deliver(boolean toServer) {
        Deque<Runnable> queue = toServer ? SERVERBOUND : CLIENTBOUND;
        for (int pending = queue.size(); pending > 0; pending--) {
            queue.poll().run();
        }
    }
}
