/*
 * Drives the honey welder through a fresh host login for each test, with one consumer registered
 * once under a single id on both the server and the client. Helpers write fuel and a consumer
 * choice straight into the held stack, request a session from the client and tick, so each check
 * sees what the server and the client have synced. Each callback appends a line to a shared list,
 * and the tests compare that list to pin down the order of start, cancel, client-end and input
 * calls across both sides.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumers;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderOperations;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderStartResult;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumer;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderClientConsumers;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderInputIntent;
import dev.fenrivo.sableschematicapi.api.honeywelder.client.HoneyWelderInputResult;
import dev.fenrivo.sableschematicapi.survival.honeywelder.client.HoneyWelderClientSession;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The welder as the host loads it, played by a library caller's small consumer and a player. */
class HoneyWelderTest {
    /**
     * Id of the only consumer registered here; the client side registers under the same id so both
     * halves meet.
     */
    private static final ResourceLocation GLUE = ResourceLocation.parse("example:glue");
    /**
     * An ordinary action, which needs fuel because only FREE is exempt.
     */
    private static final ResourceLocation WELD = ResourceLocation.parse("example:weld");
    /**
     * Action that needs no fuel, so a session can start on an empty welder.
     */
    private static final ResourceLocation FREE = ResourceLocation.parse("example:free");
    /**
     * Action the consumer rejects with the reason "busy".
     */
    private static final ResourceLocation REFUSE = ResourceLocation.parse("example:refuse");
    /**
     * Log of every callback from both sides, cleared in the per-test setup and compared whole, so
     * its order is part of each check.
     */
    private static final List<String> HEARD = new ArrayList<>();
    private Host host;

    /**
     * Static and run once, so both consumers stay registered for every test in the class.
     */
    @BeforeAll
    static void registerConsumer() {
        HoneyWelderConsumers.register(new HoneyWelderConsumer() {
            public ResourceLocation id() {
                return GLUE;
            }

            public Component label() {
                return Component.literal("Glue");
            }

            public boolean requiresFuel(ResourceLocation action) {
                return !FREE.equals(action);
            }

            // Logs the action with the fuel it was offered; a start that fails the welder's own
            // checks never gets here, as the missing "start example:weld 0" in the start test
            // shows.
            public HoneyWelderStartResult start(ServerPlayer player, ResourceLocation action, int fuel, boolean creative) {
                HEARD.add("start " + action + " " + fuel);
                return REFUSE.equals(action) ? HoneyWelderStartResult.reject("busy") : HoneyWelderStartResult.accept();
            }

            public void cancel(ServerPlayer player, HoneyWelderCancelReason reason) {
                HEARD.add("cancel " + reason);
            }
        });
        HoneyWelderClientConsumers.register(new HoneyWelderClientConsumer() {
            public ResourceLocation id() {
                return GLUE;
            }

            public UIElement createPanel(Player player) {
                return new Label().setId("glue_panel");
            }

            public void sessionEnded(Player player, HoneyWelderCancelReason reason, boolean finished, String message) {
                HEARD.add("client ended " + reason + " " + finished);
            }

            // A use with no session asks for one; every press is consumed.
            public HoneyWelderInputResult handleInput(Player player, HoneyWelderInputIntent intent) {
                // Logged before the session check, so every press that reaches the consumer leaves
                // an "input" line even when it starts nothing.
                HEARD.add("input " + intent);
                // Without the active check, a use during a running session would ask for a second
                // one.
                if (intent == HoneyWelderInputIntent.USE && !HoneyWelderClientSession.active()) {
                    HoneyWelderClientSession.requestStart(WELD);
                }
                return HoneyWelderInputResult.consume(true);
            }

            public Component hudText(Player player) {
                return Component.literal("Gluing");
            }
        });
    }

    @BeforeEach
    void newPlayerWithWelder() {
        host = Host.get();
        // A player left from an earlier test is logged out first, so the login below starts a new
        // player.
        if (host.player != null) {
            host.logout();
        }
        host.login();
        // Cleared after the logout, so a cancel the logout triggered is not counted against this
        // test.
        HEARD.clear();
        // The welder lands in hotbar slot 0, which is then selected and ticked so both sides see
        // it in the main hand.
        host.give(new ItemStack(SableSchematicApiItems.HONEY_WELDER.get()));
        host.selectHotbar(0);
        host.tick();
    }

    /**
     * Read afresh on each call, because state is written into whatever stack is held and the held
     * stack changes over a test.
     */
    private ItemStack welder() {
        return host.player.getMainHandItem();
    }

    private void openScreen() {
        // The true flag is the sneaking use, which opens the screen.
        host.useItem(InteractionHand.MAIN_HAND, true);
        host.tick();
    }

    /**
     * Writes the fuel and a GLUE choice into the held stack, ticks so the client sees them, then
     * asks for a session and ticks once so the server answers; the outcome is left for the caller
     * to check.
     */
    private void startWith(int fuel, ResourceLocation action) {
        HoneyWelderState.write(welder(), new HoneyWelderState(fuel, Optional.of(GLUE)));
        host.tick();
        HoneyWelderClientSession.requestStart(action);
        host.tick();
    }

    private String lastMessage() {
        return host.client.player.messages.getLast().getString();
    }

    private List<String> tooltip() {
        return welder().getTooltipLines(Item.TooltipContext.EMPTY, host.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    @Test
    void sneakUseOpensTheWelderScreenAndPlainUsePasses() {
        // Fuel is kept per stack, so welders do not stack.
        host.give(new ItemStack(SableSchematicApiItems.HONEY_WELDER.get()));
        // The second welder goes to another slot instead of joining the held one.
        assertEquals(1, welder().getCount());
        assertEquals(InteractionResult.PASS, host.useItem(InteractionHand.MAIN_HAND, false).getResult());
        assertNull(host.client.screen);

        assertEquals(InteractionResult.SUCCESS, host.useItem(InteractionHand.MAIN_HAND, true).getResult());
        assertInstanceOf(ModularUIScreen.class, host.client.screen);
        assertEquals("honey_welder_root", host.element(UIElement.class, 0).getId());
    }

    @Test
    void honeyBottlesBecomeFuelUpToCapacity() {
        host.give(new ItemStack(Items.HONEY_BOTTLE, 3));
        openScreen();
        host.quickMove(1);
        host.tick();
        // Three bottles give 750 fuel, 250 each, and leave three glass bottles in slot 2.
        assertEquals(750, HoneyWelderState.read(welder()).fuel());
        assertTrue(host.player.getInventory().getItem(1).isEmpty());
        assertEquals(3, host.player.getInventory().getItem(2).getCount());
        assertTrue(host.player.getInventory().getItem(2).is(Items.GLASS_BOTTLE));

        host.give(new ItemStack(Items.HONEY_BOTTLE, 5));
        host.quickMove(1);
        host.tick();
        // Of the next five bottles only one fits: 750 + 250 reaches the 1000 cap, so four stay in
        // slot 1 and the glass bottles go from 3 to 4.
        assertEquals(1000, HoneyWelderState.read(welder()).fuel());
        assertEquals(4, host.player.getInventory().getItem(1).getCount());
        assertEquals(4, host.player.getInventory().getItem(2).getCount());
        assertEquals("Fuel: 1000 / 1000", tooltip().get(1));
        // A full tank draws the full item bar, 13 wide.
        assertEquals(13, welder().getItem().getBarWidth(welder()));
        assertEquals("Fuel: 1000 / 1000", host.element(Label.class, 0).getText().getString());
    }

    @SuppressWarnings("unchecked")
    @Test
    void choosingAConsumerStoresItOnTheHeldWelder() {
        openScreen();
        host.element(Selector.class, 0).choose(GLUE);
        host.tick();
        assertEquals(Optional.of(GLUE), HoneyWelderState.read(welder()).selectedConsumer());
        assertEquals("Consumer: Glue", tooltip().get(2));
        assertTrue(host.element(UIElement.class, 0).findAll(Label.class).stream().anyMatch(label -> "glue_panel".equals(label.getId())));

        // An id with no registered consumer shows as missing together with the id.
        HoneyWelderState.write(welder(), new HoneyWelderState(0, Optional.of(ResourceLocation.parse("example:gone"))));
        assertEquals("Consumer: Missing (example:gone)", tooltip().get(2));
    }

    @Test
    void startRunsTheSelectedConsumerOrShowsWhyNot() {
        // Nothing is selected yet, so the server turns the request down.
        HoneyWelderClientSession.requestStart(WELD);
        host.tick(2);
        assertEquals("The selected consumer is missing", lastMessage());

        // An empty welder is refused before the consumer is asked, so no start line is logged.
        startWith(0, WELD);
        host.tick();
        assertEquals("The welder is out of honey", lastMessage());

        startWith(100, REFUSE);
        host.tick();
        assertEquals("message.sable_schematic_api.honey_welder.busy", lastMessage());
        assertFalse(HoneyWelderClientSession.active());

        startWith(0, FREE);
        host.tick();
        assertTrue(HoneyWelderOperations.isActive(host.player, GLUE, FREE));
        assertTrue(HoneyWelderClientSession.active());
        // A second start on the server while one runs is refused without reaching the consumer.
        HoneyWelderServerSessions.start(host.player, WELD);
        host.tick();
        assertEquals("A welding session is already running", lastMessage());
        assertEquals(List.of("start example:refuse 100", "start example:free 0"), HEARD);
        HoneyWelderOperations.cancel(host.player, HoneyWelderCancelReason.USER);
    }

    @Test
    void finishChargesFuelAndCancelPassesItsReason() {
        startWith(500, WELD);
        assertTrue(HoneyWelderOperations.isActive(host.player, GLUE));
        // The session is charged 120 of its 500 fuel, leaving 380; finishing calls no consumer
        // cancel, only the client end with finished true.
        assertTrue(HoneyWelderOperations.finish(host.player, GLUE, 120));
        host.tick();
        assertEquals(380, HoneyWelderState.read(welder()).fuel());
        assertFalse(HoneyWelderOperations.isActive(host.player, GLUE));
        assertFalse(HoneyWelderClientSession.active());
        assertFalse(HoneyWelderOperations.finish(host.player, GLUE, 120));

        HoneyWelderClientSession.requestStart(WELD);
        host.tick(2);
        // A server-side cancel logs the consumer's cancel before the client hears of it.
        HoneyWelderOperations.cancel(host.player, HoneyWelderCancelReason.DEATH);
        host.tick();
        assertFalse(HoneyWelderClientSession.active());
        HoneyWelderClientSession.requestStart(WELD);
        host.tick();
        // A cancel asked for by the client reaches the client consumer first, then the server
        // consumer, both with USER.
        HoneyWelderClientSession.requestCancel();
        host.tick();
        assertFalse(HoneyWelderOperations.isActive(host.player, GLUE));
        assertEquals(List.of("start example:weld 500", "client ended USER true", "start example:weld 380", "cancel DEATH",
                "client ended DEATH false", "start example:weld 380", "client ended USER false", "cancel USER"), HEARD);
    }

    @Test
    void attackAndUsePressesGoToTheSessionOrTheSelectedConsumerAndSneakAttackCancels() {
        KeyMapping attack = host.client.options.keyAttack;
        KeyMapping use = host.client.options.keyUse;
        host.press(attack);
        host.release(attack);
        host.tick();
        host.press(attack);
        // Two attack presses with nothing selected leave exactly one chat line.
        assertEquals(List.of("No welder consumer is available"), host.client.player.messages.stream().map(Component::getString).toList());
        host.release(attack);

        HoneyWelderState.write(welder(), new HoneyWelderState(500, Optional.of(GLUE)));
        host.tick();
        host.press(use);
        host.tick();
        // The second press comes while the key is still down, and only one "input USE" is logged
        // for both.
        host.press(use);
        host.release(use);
        host.tick();
        assertTrue(HoneyWelderClientSession.active());
        assertTrue(host.renderFrame().drawnText.contains("Gluing"));
        // A plain attack goes to the consumer, which consumes it without ending the session.
        host.press(attack);
        host.release(attack);
        host.tick();
        // A sneaking attack ends the session with USER and, as the log shows, is not passed to
        // handleInput.
        host.sneak(true);
        host.press(attack);
        host.release(attack);
        host.sneak(false);
        host.tick();
        assertFalse(HoneyWelderOperations.isActive(host.player, GLUE));
        assertFalse(host.renderFrame().drawnText.contains("Gluing"));

        host.press(use);
        host.release(use);
        host.tick();
        // Moving off the welder ends the session with ITEM_CHANGED, the server's cancel first.
        host.selectHotbar(1);
        host.tick();
        assertFalse(HoneyWelderClientSession.active());
        assertFalse(HoneyWelderOperations.isActive(host.player, GLUE));
        assertEquals(List.of("input USE", "start example:weld 500", "input ATTACK", "client ended USER false", "cancel USER",
                "input USE", "start example:weld 500", "cancel ITEM_CHANGED", "client ended ITEM_CHANGED false"), HEARD);
    }

    @Test
    void sessionsEndWhenTheWelderLeavesTheSlotOrThePlayerLeaves() {
        startWith(500, WELD);
        host.selectHotbar(1);
        host.tick();
        host.selectHotbar(0);
        // Slot 0 is selected again so the welder is back in hand before the next start.
        startWith(500, WELD);
        host.logout();
        host.login();
        // The new login has an empty inventory, so it needs a welder again.
        host.give(new ItemStack(SableSchematicApiItems.HONEY_WELDER.get()));
        startWith(500, WELD);
        host.changeDimension(Level.NETHER);
        startWith(500, WELD);
        host.die();
        startWith(500, WELD);
        host.stopServer();
        // Start and client-end lines are mixed in, so only the cancel lines are compared, one per
        // ending in the order triggered.
        assertEquals(List.of("cancel ITEM_CHANGED", "cancel LOGOUT", "cancel DIMENSION_CHANGED", "cancel DEATH", "cancel SERVER_STOPPED"),
                HEARD.stream().filter(line -> line.startsWith("cancel")).toList());
        assertFalse(HoneyWelderClientSession.active());
    }
}
