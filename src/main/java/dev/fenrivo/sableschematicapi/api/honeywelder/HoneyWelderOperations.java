/*
 * Facade in the api package that forwards each call unchanged to HoneyWelderServerSessions.
 * Callers use it to query, finish or cancel a player's welder session.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder;

import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderServerSessions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class HoneyWelderOperations {
    private HoneyWelderOperations() {
    }

    /**
     * This overload checks any active session for the consumer; the overload below also requires
     * the action id to match.
     */
    public static boolean isActive(ServerPlayer player, ResourceLocation consumerId) {
        return HoneyWelderServerSessions.isActive(player, consumerId);
    }

    public static boolean isActive(ServerPlayer player, ResourceLocation consumerId, ResourceLocation actionId) {
        return HoneyWelderServerSessions.isActive(player, consumerId, actionId);
    }

    /**
     * Returns whatever the sessions class reports; fuelUsed is passed through without checks here.
     */
    public static boolean finish(ServerPlayer player, ResourceLocation consumerId, int fuelUsed) {
        return HoneyWelderServerSessions.finish(player, consumerId, fuelUsed);
    }

    public static void cancel(ServerPlayer player, HoneyWelderCancelReason reason) {
        HoneyWelderServerSessions.cancel(player, reason);
    }
}
