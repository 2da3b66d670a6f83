/*
 * Tracks at most one welding session per player on the server, keyed by player UUID, and reports
 * each start, rejection, finish and cancellation to that player's client as a
 * HoneyWelderSessionPayload. start creates a session only when the selected consumer exists, fuel
 * allows it and the consumer's own start accepts. Consumer code then checks isActive and ends the
 * session with finish, which deducts fuel, or with cancel. Server ticks, logout, dimension change,
 * death and server stop also end sessions, but these listeners only run after register adds them
 * to the event bus.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumers;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderStartResult;
import dev.fenrivo.sableschematicapi.network.HoneyWelderControlPayload;
import dev.fenrivo.sableschematicapi.network.HoneyWelderSessionPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HoneyWelderServerSessions {
    /**
     * The presence of an entry here is what marks a player as mid-session for every other method
     * in this class.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private HoneyWelderServerSessions() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(HoneyWelderServerSessions::tick);
        NeoForge.EVENT_BUS.addListener(HoneyWelderServerSessions::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(HoneyWelderServerSessions::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(HoneyWelderServerSessions::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(HoneyWelderServerSessions::onServerStopped);
    }

    /**
     * Changing the selection is ignored while a session is running and for ids not found in
     * HoneyWelderConsumers. A null id passes the lookup check and clears the selection.
     */
    public static void selectConsumer(ServerPlayer player, ResourceLocation consumerId) {
        if (player == null || SESSIONS.containsKey(player.getUUID()) || !holdingWelder(player)) {
            return;
        }
        if (consumerId != null && HoneyWelderConsumers.find(consumerId).isEmpty()) {
            return;
        }

        ItemStack stack = player.getMainHandItem();
        HoneyWelderState state = HoneyWelderState.read(stack);
        HoneyWelderState.write(stack, state.withSelectedConsumer(consumerId));
        // Marks the inventory changed after the component was rewritten on the held stack.
        player.getInventory().setChanged();
    }

    public static void start(ServerPlayer player, ResourceLocation action) {
        if (player == null || action == null || !holdingWelder(player)) {
            return;
        }
        if (SESSIONS.containsKey(player.getUUID())) {
            // The rejection reports the ids of the session already running, not the requested
            // action.
            send(player, HoneyWelderSessionPayload.Event.REJECTED, SESSIONS.get(player.getUUID()), HoneyWelderCancelReason.USER, "session_active");
            return;
        }

        HoneyWelderState state = HoneyWelderState.read(player.getMainHandItem());
        ResourceLocation consumerId = state.selectedConsumer().orElse(null);
        HoneyWelderConsumer consumer = HoneyWelderConsumers.find(consumerId).orElse(null);
        if (consumer == null) {
            // Rejections build a throwaway Session only to carry the ids into the payload; it is
            // never stored. A null consumer id is sent as the NONE placeholder.
            send(player, HoneyWelderSessionPayload.Event.REJECTED, new Session(consumerId, action, player.getInventory().selected), HoneyWelderCancelReason.CONSUMER_MISSING, "consumer_missing");
            return;
        }

        // Creative (instabuild) players skip the fuel check, which applies only to actions the
        // consumer says require fuel.
        boolean creative = player.getAbilities().instabuild;
        if (!creative && consumer.requiresFuel(action) && state.fuel() <= 0) {
            send(player, HoneyWelderSessionPayload.Event.REJECTED, new Session(consumerId, action, player.getInventory().selected), HoneyWelderCancelReason.USER, "fuel_empty");
            return;
        }

        HoneyWelderStartResult result;
        // An exception thrown by a consumer is logged and turned into a consumer_error rejection
        // instead of propagating out of start.
        try {
            result = consumer.start(player, action, state.fuel(), creative);
        } catch (RuntimeException exception) {
            SableSchematicApi.LOGGER.error("Honey welder consumer {} failed to start", consumerId, exception);
            send(player, HoneyWelderSessionPayload.Event.REJECTED, new Session(consumerId, action, player.getInventory().selected), HoneyWelderCancelReason.USER, "consumer_error");
            return;
        }

        if (result == null || !result.accepted()) {
            // A null result is sent as consumer_rejected; otherwise the consumer's own message is
            // forwarded.
            send(player, HoneyWelderSessionPayload.Event.REJECTED, new Session(consumerId, action, player.getInventory().selected), HoneyWelderCancelReason.USER, result == null ? "consumer_rejected" : result.message());
            return;
        }

        // The session records the current hotbar slot, so later moving to another slot ends it
        // even if that slot also holds a welder.
        Session session = new Session(consumerId, action, player.getInventory().selected);
        SESSIONS.put(player.getUUID(), session);
        send(player, HoneyWelderSessionPayload.Event.STARTED, session, HoneyWelderCancelReason.USER, result.message());
    }

    public static boolean isActive(ServerPlayer player, ResourceLocation consumer) {
        if (player == null || consumer == null) {
            return false;
        }
        Session session = SESSIONS.get(player.getUUID());
        // Requires a matching consumer id and a still-valid held item; this only reports and never
        // cancels a stale session itself.
        return session != null && consumer.equals(session.consumer) && validHeldItem(player, session);
    }

    public static boolean isActive(ServerPlayer player, ResourceLocation consumer, ResourceLocation action) {
        if (!isActive(player, consumer) || action == null) {
            return false;
        }
        Session session = SESSIONS.get(player.getUUID());
        // Adds an exact action match on top of the consumer check.
        return session != null && action.equals(session.action);
    }

    public static boolean finish(ServerPlayer player, ResourceLocation consumer, int fuelUsed) {
        // If the consumer doesn't match or the item has moved, any session the player does have is
        // cancelled with ITEM_CHANGED, and that session's consumer is notified.
        if (!isActive(player, consumer)) {
            if (player != null) {
                cancel(player, HoneyWelderCancelReason.ITEM_CHANGED);
            }
            return false;
        }

        // The session is removed before the fuel write. finish does not call the consumer's
        // cancel.
        Session session = SESSIONS.remove(player.getUUID());
        ItemStack stack = player.getMainHandItem();
        HoneyWelderState state = HoneyWelderState.read(stack);
        if (!player.getAbilities().instabuild) {
            // Negative usage counts as 0 and fuel floors at 0; for example, fuel 40 with fuelUsed
            // 15 leaves 25, and fuelUsed 60 leaves 0. Creative players keep their fuel.
            HoneyWelderState.write(stack, state.withFuel(Math.max(0, state.fuel() - Math.max(0, fuelUsed))));
            player.getInventory().setChanged();
        }
        // The payload's fuel is read after the write, so the client sees the reduced amount.
        send(player, HoneyWelderSessionPayload.Event.FINISHED, session, HoneyWelderCancelReason.USER, "");
        return true;
    }

    public static void cancel(ServerPlayer player, HoneyWelderCancelReason reason) {
        if (player == null) {
            return;
        }
        // Removing first makes repeated cancels harmless, since a second call finds nothing and
        // sends nothing. It also means the consumer's cancel sees the session as no longer active.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }

        // An unregistered consumer id skips the consumer callback, but the client is still told
        // the session was cancelled. A null reason is treated as USER.
        HoneyWelderConsumers.find(session.consumer).ifPresent(consumer -> {
            try {
                consumer.cancel(player, reason == null ? HoneyWelderCancelReason.USER : reason);
            } catch (RuntimeException exception) {
                SableSchematicApi.LOGGER.error("Honey welder consumer {} failed to cancel", session.consumer, exception);
            }
        });
        send(player, HoneyWelderSessionPayload.Event.CANCELLED, session, reason == null ? HoneyWelderCancelReason.USER : reason, "");
    }

    private static void tick(ServerTickEvent.Post event) {
        // Iterates over a copy of the keys because cancel removes entries from the map.
        for (UUID playerId : new ArrayList<>(SESSIONS.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            // A player no longer online is dropped silently, with no consumer callback and no
            // payload.
            if (player == null) {
                SESSIONS.remove(playerId);
                continue;
            }
            Session session = SESSIONS.get(playerId);
            // Holding a different item or selecting another hotbar slot ends the session on the
            // next tick.
            if (session != null && !validHeldItem(player, session)) {
                cancel(player, HoneyWelderCancelReason.ITEM_CHANGED);
            }
        }
    }

    private static boolean holdingWelder(ServerPlayer player) {
        return player != null && HoneyWelderItem.is(player.getMainHandItem());
    }

    private static boolean validHeldItem(ServerPlayer player, Session session) {
        return holdingWelder(player) && player.getInventory().selected == session.hotbarSlot;
    }

    /**
     * Null sessions are skipped. The fuel sent is read from the main-hand stack at send time, not
     * from the session.
     */
    private static void send(ServerPlayer player, HoneyWelderSessionPayload.Event event, Session session, HoneyWelderCancelReason reason, String message) {
        if (player == null || session == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new HoneyWelderSessionPayload(
                event,
                session.consumer,
                session.action,
                reason,
                HoneyWelderState.read(player.getMainHandItem()).fuel(),
                message
        ));
    }

    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, HoneyWelderCancelReason.LOGOUT);
        }
    }

    private static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, HoneyWelderCancelReason.DIMENSION_CHANGED);
        }
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, HoneyWelderCancelReason.DEATH);
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Online players get a proper cancel; clear then drops any entries for players who are not
        // online.
        for (UUID playerId : new ArrayList<>(SESSIONS.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            if (player != null) {
                cancel(player, HoneyWelderCancelReason.SERVER_STOPPED);
            }
        }
        SESSIONS.clear();
    }

    /**
     * Identifies the consumer and action for one session, plus the hotbar slot that validHeldItem
     * compares against.
     */
    private record Session(ResourceLocation consumer, ResourceLocation action, int hotbarSlot) {
        private Session {
            // Missing ids fall back to the NONE placeholder so payloads always carry a value.
            consumer = consumer == null ? HoneyWelderControlPayload.NONE : consumer;
            action = action == null ? HoneyWelderControlPayload.NONE : action;
        }
    }
}
