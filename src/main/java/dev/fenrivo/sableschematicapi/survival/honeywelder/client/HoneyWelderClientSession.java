/*
 * Holds the client's record of the one running session: consumer id, action id and the hotbar slot
 * captured at start, with active() meaning a consumer id is set. Selection, start and cancel
 * requests go to the server as control payloads. handle() applies the server's events: STARTED
 * fills the record and informs the consumer, REJECTED clears it with a message, and CANCELLED and
 * FINISHED end it. Every local end goes through endLocal, which looks up the provider before
 * clearing so it can still receive sessionEnded. Messages appear in the action bar as translations
 * under the honey welder message key prefix.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder.client;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumers;
import dev.fenrivo.sableschematicapi.network.HoneyWelderControlPayload;
import dev.fenrivo.sableschematicapi.network.HoneyWelderSessionPayload;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderItem;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderState;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client state for the single active Honey Welder session. */
public final class HoneyWelderClientSession {
    private static ResourceLocation activeConsumer;
    private static ResourceLocation activeAction;
    /**
     * -1 while no session runs; compared against the selected inventory slot in the tick handler.
     */
    private static int activeHotbarSlot = -1;

    private HoneyWelderClientSession() {
    }

    /**
     * Ignored during a session. The selection is written to the held stack locally and also sent
     * to the server.
     */
    public static void selectConsumer(ResourceLocation consumerId) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (consumerId == null || player == null || !HoneyWelderItem.is(player.getMainHandItem()) || active()) {
            return;
        }
        HoneyWelderState state = HoneyWelderState.read(player.getMainHandItem()).withSelectedConsumer(consumerId);
        HoneyWelderState.write(player.getMainHandItem(), state);
        PacketDistributor.sendToServer(new HoneyWelderControlPayload(
                HoneyWelderControlPayload.Command.SELECT_CONSUMER,
                consumerId
        ));
    }

    /**
     * Only sends the request; the local record is filled when the server answers with STARTED.
     */
    public static void requestStart(ResourceLocation actionId) {
        if (actionId == null || active()) {
            return;
        }
        PacketDistributor.sendToServer(new HoneyWelderControlPayload(HoneyWelderControlPayload.Command.START, actionId));
    }

    public static void requestCancel() {
        if (!active()) {
            return;
        }
        // Ends locally before sending CANCEL, so active() is already false for any input that
        // follows and the consumer sees reason USER.
        endLocal(HoneyWelderCancelReason.USER, false, "");
        PacketDistributor.sendToServer(new HoneyWelderControlPayload(
                HoneyWelderControlPayload.Command.CANCEL,
                HoneyWelderControlPayload.NONE
        ));
    }

    /**
     * Without a player there is nothing to notify, so the record is simply dropped.
     */
    public static void handle(HoneyWelderSessionPayload payload) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            clear();
            return;
        }
        switch (payload.event()) {
            case STARTED -> {
                activeConsumer = payload.consumer();
                activeAction = payload.action();
                // The slot recorded is whichever one is selected when STARTED arrives, not when
                // the start was requested.
                activeHotbarSlot = player.getInventory().selected;
                HoneyWelderClientConsumer consumer = HoneyWelderClientConsumers.find(activeConsumer).orElse(null);
                // activeConsumer is already set, so requestCancel passes its active() check,
                // clears the record and sends CANCEL. No sessionEnded is called, because no
                // provider exists.
                if (consumer == null) {
                    notify(player, "consumer_missing", ChatFormatting.RED);
                    requestCancel();
                    return;
                }
                consumer.sessionStarted(player, activeAction, payload.fuel());
            }
            case REJECTED -> {
                clear();
                // A non-blank server message is used as the translation key suffix; a blank one
                // falls back to consumer_rejected.
                notify(player, payload.message().isBlank() ? "consumer_rejected" : payload.message(), ChatFormatting.RED);
            }
            case CANCELLED -> endLocal(payload.reason(), false, payload.message());
            // FINISHED reuses reason USER but passes finished as true.
            case FINISHED -> endLocal(HoneyWelderCancelReason.USER, true, payload.message());
            default -> {
            }
        }
    }

    public static boolean active() {
        return activeConsumer != null;
    }

    public static int activeHotbarSlot() {
        return activeHotbarSlot;
    }

    public static Optional<HoneyWelderClientConsumer> activeProvider() {
        return HoneyWelderClientConsumers.find(activeConsumer);
    }

    public static Optional<HoneyWelderClientConsumer> selectedProvider(Player player) {
        if (player == null || !HoneyWelderItem.is(player.getMainHandItem())) {
            return Optional.empty();
        }
        return HoneyWelderState.read(player.getMainHandItem()).selectedConsumer()
                .flatMap(HoneyWelderClientConsumers::find);
    }

    public static void cancelForItemChange() {
        if (!active()) {
            return;
        }
        // Captured before endLocal clears it, so this CANCEL names the consumer, whereas
        // requestCancel sends NONE.
        ResourceLocation consumer = activeConsumer;
        endLocal(HoneyWelderCancelReason.ITEM_CHANGED, false, "");
        PacketDistributor.sendToServer(new HoneyWelderControlPayload(
                HoneyWelderControlPayload.Command.CANCEL,
                consumer == null ? HoneyWelderControlPayload.NONE : consumer
        ));
    }

    private static void endLocal(HoneyWelderCancelReason reason, boolean finished, String message) {
        Player player = Minecraft.getInstance().player;
        // Looked up before clear(), which nulls activeConsumer and would make the lookup use null.
        HoneyWelderClientConsumer provider = HoneyWelderClientConsumers.find(activeConsumer).orElse(null);
        clear();
        // The callback runs after clear(), so active() is already false inside sessionEnded. A
        // null message is passed on as an empty string.
        if (player != null && provider != null) {
            provider.sessionEnded(player, reason, finished, message == null ? "" : message);
        }
    }

    private static void clear() {
        activeConsumer = null;
        activeAction = null;
        activeHotbarSlot = -1;
    }

    private static void notify(Player player, String reason, ChatFormatting formatting) {
        // A null or blank reason falls back to the consumer_rejected key.
        String safeReason = reason == null || reason.isBlank() ? "consumer_rejected" : reason;
        player.displayClientMessage(Component.translatable("message.sable_schematic_api.honey_welder." + safeReason)
                .withStyle(formatting), true);
    }
}
