/*
 * Client-side counterpart of a welder consumer, matched to it by id. It builds a LowDragLib UI
 * panel for the player. It can also react to session start and end, intercept attack or use input,
 * draw a preview and supply HUD text. Every hook except id and createPanel has a no-op default.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder.client;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public interface HoneyWelderClientConsumer {

    ResourceLocation id();

    UIElement createPanel(Player player);

    default void sessionStarted(Player player, ResourceLocation actionId, int fuelUnits) {
    }

    default void sessionEnded(Player player, HoneyWelderCancelReason reason, boolean finished, String message) {
    }

    /**
     * The default, PASS, leaves the input unconsumed and the hand unswung.
     */
    default HoneyWelderInputResult handleInput(Player player, HoneyWelderInputIntent intent) {
        return HoneyWelderInputResult.PASS;
    }

    default void renderPreview(Player player) {
    }

    /**
     * The default HUD text is an empty component.
     */
    default Component hudText(Player player) {
        return Component.empty();
    }
}
