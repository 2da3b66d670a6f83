/*
 * Routes attack and use key presses made while holding the Honey Welder to a client consumer, and
 * draws that consumer's HUD line. The consumer is the active session's provider during a session,
 * otherwise the one stored as selected on the held item. Each client tick clears the per-press
 * guards once their key is up, counts down the notice cooldown, ends the session if the welder
 * leaves the main hand or the hotbar slot changes, and lets the active provider render its
 * preview. Because of the guards, a held key reaches the consumer once per press. register()
 * attaches the three listeners.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder.client;

import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderInputIntent;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderInputResult;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side input router and HUD host for Honey Welder consumer sessions.
 */
public final class HoneyWelderClientEvents {
    /**
     * Minimum number of client ticks between two "unavailable" action-bar messages.
     */
    private static final int MISSING_NOTICE_COOLDOWN_TICKS = 40;

    /**
     * Set once an attack press has been let through, and cleared by updatePressGuards when the key
     * is up or a screen is open. While it is set, repeated triggers from a held key are swallowed.
     */
    private static boolean attackPressHandled;
    private static boolean usePressHandled;
    /**
     * Ticks left before notifyUnavailable may show its message again; onClientTick decrements it
     * toward zero.
     */
    private static int missingNoticeCooldown;

    private HoneyWelderClientEvents() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(HoneyWelderClientEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(HoneyWelderClientEvents::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(HoneyWelderClientEvents::onRenderGuiPost);
    }

    private static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // With a screen open or no welder in the main hand, the event is left alone and vanilla
        // handling runs.
        if (player == null || minecraft.screen != null || !HoneyWelderItem.is(player.getMainHandItem())) {
            return;
        }

        // Sneak plus main-hand use is checked before the use guard and ends an active session; the
        // event itself is not cancelled here.
        if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND && player.isShiftKeyDown()) {
            if (HoneyWelderClientSession.active()) {
                HoneyWelderClientSession.requestCancel();
            }
            return;
        }

        if (event.isAttack()) {
            // A repeat from a held attack key is cancelled without a swing and never reaches the
            // consumer.
            if (!consumeAttackPress()) {
                apply(event, HoneyWelderInputResult.consume(false));
                return;
            }
            // Sneak-attack during a session cancels it and swings, instead of sending ATTACK to
            // the consumer.
            if (player.isShiftKeyDown() && HoneyWelderClientSession.active()) {
                HoneyWelderClientSession.requestCancel();
                apply(event, HoneyWelderInputResult.consume(true));
                return;
            }
            dispatch(event, player, HoneyWelderInputIntent.ATTACK);
            return;
        }

        // Off-hand use triggers fall through untouched.
        if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND) {
            if (!consumeUsePress()) {
                apply(event, HoneyWelderInputResult.consume(false));
                return;
            }
            dispatch(event, player, HoneyWelderInputIntent.USE);
        }
    }

    private static void dispatch(InputEvent.InteractionKeyMappingTriggered event,
                                 Player player,
                                 HoneyWelderInputIntent intent) {
        // activeProvider is used while a session runs and selectedProvider otherwise, so input
        // before a session goes to the item's selected consumer.
        var consumer = HoneyWelderClientSession.active()
                ? HoneyWelderClientSession.activeProvider().orElse(null)
                : HoneyWelderClientSession.selectedProvider(player).orElse(null);
        // With no consumer, the input is swallowed without a swing and a rate-limited notice is
        // shown.
        if (consumer == null) {
            notifyUnavailable(player);
            apply(event, HoneyWelderInputResult.consume(false));
            return;
        }
        HoneyWelderInputResult result = consumer.handleInput(player, intent);
        // A null result from a consumer is treated as PASS.
        apply(event, result == null ? HoneyWelderInputResult.PASS : result);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        updatePressGuards(minecraft);
        if (missingNoticeCooldown > 0) {
            missingNoticeCooldown--;
        }

        Player player = minecraft.player;
        if (player == null) {
            return;
        }
        // A session is bound to the hotbar slot captured when it started. Switching slots or
        // removing the welder ends it through cancelForItemChange, which also tells the server.
        if (HoneyWelderClientSession.active()
                && (!HoneyWelderItem.is(player.getMainHandItem())
                || player.getInventory().selected != HoneyWelderClientSession.activeHotbarSlot())) {
            HoneyWelderClientSession.cancelForItemChange();
            return;
        }

        // The preview is rendered each tick only while no screen is open.
        if (minecraft.screen == null) {
            HoneyWelderClientSession.activeProvider().ifPresent(provider -> provider.renderPreview(player));
        }
    }

    private static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || !HoneyWelderItem.is(player.getMainHandItem())) {
            return;
        }
        // When no provider is found the text is empty, and the blank check below skips drawing.
        Component text = HoneyWelderClientSession.activeProvider()
                .map(provider -> provider.hudText(player))
                .orElse(Component.empty());
        if (text == null || text.getString().isBlank()) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        // Trims the text to the scaled width minus a 20-pixel margin, but never below 40; for
        // example, a width of 320 allows 300 pixels.
        String line = font.plainSubstrByWidth(text.getString(), Math.max(40, width - 20));
        int textWidth = font.width(line);
        // Centres the line horizontally 36 pixels above the bottom. The backdrop extends 4 pixels
        // left and right and 3 above, down to y + 10.
        int x = (width - textWidth) / 2;
        int y = height - 36;
        graphics.fill(x - 4, y - 3, x + textWidth + 4, y + 10, 0xAA101820);
        graphics.drawString(font, line, x, y, 0xFFFFD477, false);
    }

    private static void notifyUnavailable(Player player) {
        if (missingNoticeCooldown > 0) {
            return;
        }
        // The cooldown is set before showing the message, so repeated failures within 40 ticks
        // produce a single action-bar message.
        missingNoticeCooldown = MISSING_NOTICE_COOLDOWN_TICKS;
        player.displayClientMessage(Component.translatable("message.sable_schematic_api.honey_welder.unavailable")
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * A guard clears only on a tick where its key is seen up, so a key held across ticks stays
     * guarded; opening a screen clears both guards.
     */
    private static void updatePressGuards(Minecraft minecraft) {
        if (minecraft.screen != null) {
            attackPressHandled = false;
            usePressHandled = false;
            return;
        }
        if (!minecraft.options.keyAttack.isDown()) {
            attackPressHandled = false;
        }
        if (!minecraft.options.keyUse.isDown()) {
            usePressHandled = false;
        }
    }

    private static boolean consumeAttackPress() {
        if (attackPressHandled) {
            return false;
        }
        attackPressHandled = true;
        return true;
    }

    private static boolean consumeUsePress() {
        if (usePressHandled) {
            return false;
        }
        usePressHandled = true;
        return true;
    }

    /**
     * Only consumed results cancel the event, and the swing flag comes from the result; anything
     * else leaves vanilla handling in place.
     */
    private static void apply(InputEvent.InteractionKeyMappingTriggered event, HoneyWelderInputResult result) {
        if (result != null && result.consumed()) {
            event.setCanceled(true);
            event.setSwingHand(result.swingHand());
        }
    }
}
