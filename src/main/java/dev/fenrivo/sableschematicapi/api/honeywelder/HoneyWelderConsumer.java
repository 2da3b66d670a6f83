/*
 * Server-side contract for a feature driven by the honey welder. It identifies itself by id and
 * label, decides per action whether fuel is needed, and accepts or rejects a start request.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public interface HoneyWelderConsumer {

    ResourceLocation id();

    Component label();

    /**
     * By default every action requires fuel.
     */
    default boolean requiresFuel(ResourceLocation action) {
        return true;
    }

    HoneyWelderStartResult start(
            ServerPlayer player,
            ResourceLocation action,
            int fuelUnits,
            boolean inverseThrustersOperational
    );

    /**
     * Optional hook; the default ignores cancellation.
     */
    default void cancel(ServerPlayer player, HoneyWelderCancelReason reason) {
    }
}
