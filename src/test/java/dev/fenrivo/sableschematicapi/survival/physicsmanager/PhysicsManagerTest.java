/*
 * Drives the physics manager item end to end through the host. Setup removes every body in every
 * level, builds four stone bodies, joins two of them with a fixed constraint and hands the item to
 * a creative, level-2 player. Tests open the manager by using the item, then find rows and buttons
 * in the UI tree by their text or tooltip and click them. Most clicks and key presses are followed
 * by a tick, so the server can act and its reply can reach the client before the assertions read
 * the client session, the rendered rows or the server bodies.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerBodyEntry;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerClientSession;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerSortMode;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import host.Host;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The manager as the host loads it, played by a creative operator over four bodies: Hull and Mast joined by a
 * constraint, an unnamed static crate further off in the overworld, and Lantern in the nether.
 */
class PhysicsManagerTest {
    /**
     * Reassigned in each setup from Host.get(), and used by every helper below.
     */
    private Host host;
    /**
     * Kept so tests can check server-side state after acting through the UI: pose, static flag,
     * name and removal.
     */
    private ServerSubLevel hull;
    private ServerSubLevel mast;
    private ServerSubLevel crate;
    private ServerSubLevel lantern;

    @BeforeEach
    void bodiesAndAnOperatorHoldingTheManager() {
        host = Host.get();
        // A player left logged in by an earlier test is logged out first, so login starts from a
        // fresh client session.
        if (host.player != null) {
            host.logout();
        }
        host.login();
        // Every body in every level is removed, so counts such as "4 bodies listed" cover only the
        // bodies built below.
        for (ServerLevel level : host.server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            container.getAllSubLevels().forEach(body -> container.removeSubLevel(body, SubLevelRemovalReason.REMOVED));
        }
        // Hull is 3 by 2 by 2 blocks (12) at (10, 64, 0), the largest body, which the teleport
        // test relies on. Mast starts at y 66, right on top of Hull's two layers at 64 and 65.
        hull = body(Level.OVERWORLD, "Hull", 10, 64, 3, 2, 2);
        mast = body(Level.OVERWORLD, "Mast", 10, 66, 1, 3, 1);
        // The crate has no name, so the list shows the first eight hex digits of its id in its
        // place (see crateName and head).
        crate = body(Level.OVERWORLD, null, 40, 64, 1, 1, 1);
        // Static here, so a refresh reports staticLocked for the crate.
        crate.setStatic(true);
        lantern = body(Level.NETHER, "Lantern", 0, 70, 1, 1, 1);
        // Joining Hull and Mast puts them in one group, so four bodies make three collapsed list
        // rows.
        join(hull, mast);
        // The manager checks for creative mode and permission level 2; the first test turns
        // creative off to see it refuse.
        host.player.getAbilities().instabuild = true;
        host.player.setPermissionLevel(2);
        // The item goes to hotbar slot 0 and that slot is selected, so it is in the main hand when
        // open() uses it; the tick syncs this to the client.
        host.give(new ItemStack(SableSchematicApiItems.PHYSICS_MANAGER.get()));
        host.selectHotbar(0);
        host.tick();
    }

    /** A body of width by height by depth stone blocks, with its pose at (x, y, 0). */
    private ServerSubLevel body(ResourceKey<Level> dimension, String name, int x, int y, int width, int height, int depth) {
        ServerSubLevel body = container(dimension).allocateNewSubLevel(
                new Pose3d(new Vector3d(x, y, 0), new Quaterniond(), new Vector3d(), new Vector3d(1)));
        for (int bx = 0; bx < width; bx++) {
            for (int by = 0; by < height; by++) {
                for (int bz = 0; bz < depth; bz++) {
                    body.getPlot().setBlockState(new BlockPos(bx, by, bz), Blocks.STONE.defaultBlockState());
                }
            }
        }
        body.setName(name);
        return body;
    }

    private ServerSubLevelContainer container(ResourceKey<Level> dimension) {
        return SubLevelContainer.getContainer(host.server.getLevel(dimension));
    }

    /**
     * Builds the fixed constraint from the second body's current pose and adds it to the
     * overworld's pipeline, so both bodies must be in the overworld; the manager then lists them
     * as one group.
     */
    private void join(ServerSubLevel first, ServerSubLevel second) {
        container(Level.OVERWORLD).physicsSystem().getPipeline().addConstraint(first, second, new FixedConstraintConfiguration(
                second.logicalPose().position(), second.logicalPose().rotationPoint(), second.logicalPose().orientation()));
    }

    /**
     * Uses the held item with the main hand, then ticks so the server's answer (a screen or a
     * refusal) arrives.
     */
    private void open() {
        host.useItem(InteractionHand.MAIN_HAND, false);
        host.tick();
    }

    private String status() {
        return PhysicsManagerClientSession.status().getString();
    }

    /** The texts of the list's rows, top to bottom. */
    private List<String> rows() {
        // Collects every label under the list element, shown or not; group rows and expanded body
        // rows both count.
        return host.find(UIElement.class, element -> "physics_manager_list".equals(element.getId()))
                .findAll(Label.class).stream().map(label -> label.getText().getString()).toList();
    }

    private Label row(String start) {
        // The first shown label whose text begins with start; tests that need the row to exist
        // assert it is not null.
        return host.find(Label.class, label -> label.isShown() && label.getText().getString().startsWith(start));
    }

    /** A shown button named so, by its text or its tooltip. */
    private Button button(String name) {
        return button(host.element(UIElement.class, 0), name);
    }

    private Button button(UIElement in, String name) {
        // Matches the exact text or any tooltip; orElseThrow fails the test when no shown button
        // matches, so hidden buttons are never returned.
        return in.findAll(Button.class).stream().filter(button -> button.isShown()
                && (button.getText().getString().equals(name)
                || button.getStyle().getTooltips().stream().anyMatch(tip -> tip.getString().equals(name))))
                .findFirst().orElseThrow();
    }

    /** A button of the list row starting with that text. */
    private Button button(String rowStart, String name) {
        // The row label's grandparent holds that row's buttons, so the search stays inside one
        // row: the Lantern row's Outline group button, not the first one on the screen.
        return button(row(rowStart).getParent().getParent(), name);
    }

    private void click(UIElement element, int mouseButton) {
        // A click the host does not deliver fails the test here, before the tick.
        assertTrue(host.click(element, mouseButton));
        host.tick();
    }

    /** Opens the group, then the details of its body (a body row's label sits in a button). */
    private void details(String groupStart, String body) {
        // A left click (0) expands the group; a right click (1) on the body's label opens its
        // details layer.
        click(row(groupStart), 0);
        click(host.find(Label.class, label -> label.getParent() instanceof Button
                && label.getText().getString().startsWith(body + " [")), 1);
    }

    @Test
    void anOperatorOpensTheFilledListAndAnyoneElseIsToldNo() {
        host.player.getAbilities().instabuild = false;
        // Without creative mode the use is refused: no screen opens and the player gets a chat
        // message.
        open();
        assertNull(host.client.screen);
        assertEquals("The physics manager needs creative mode and permission level 2",
                host.client.player.messages.getLast().getString());
        // A refresh request still reaches the server, which answers with a status line and no
        // groups.
        PhysicsManagerClientSession.requestRefresh();
        host.tick();
        assertEquals("Creative mode, permission level 2, and the manager in the main hand are required.", status());
        assertTrue(PhysicsManagerClientSession.sortedGroups().isEmpty());

        host.player.getAbilities().instabuild = true;
        open();
        assertNotNull(host.client.screen);
        assertEquals("4 bodies listed", status());
        // Four bodies give three rows, because Hull and Mast share one group row while the groups
        // are collapsed.
        assertEquals(3, rows().size());
        host.closeScreen();
    }

    @Test
    void refreshListsEveryBodyGroupedWithWhereItIsAndWhatItIs() {
        open();
        // Buoy is made after the list was sent, so only the Refresh click brings the count from 4
        // to 5.
        body(Level.NETHER, "Buoy", 5, 80, 1, 1, 1);
        click(button("Refresh"), 0);
        assertEquals("5 bodies listed", status());
        PhysicsManagerBodyEntry entry = PhysicsManagerClientSession.findBody(hull.getUniqueId()).orElseThrow();
        assertEquals("Hull", entry.name());
        assertEquals("minecraft:overworld", entry.dimension());
        assertEquals(new Vector3d(10, 64, 0), new Vector3d(entry.x(), entry.y(), entry.z()));
        // The maximum is the pose plus the size: (10 + 3, 64 + 2, 0 + 2).
        assertEquals(new Vector3d(13, 66, 2), new Vector3d(entry.maxX(), entry.maxY(), entry.maxZ()));
        assertFalse(entry.staticLocked());
        // Hull and Mast carry the same group id because of the constraint.
        assertEquals(entry.groupId(), PhysicsManagerClientSession.findBody(mast.getUniqueId()).orElseThrow().groupId());
        assertTrue(PhysicsManagerClientSession.findBody(crate.getUniqueId()).orElseThrow().staticLocked());
        assertNotNull(row("Buoy ["));
        assertTrue(row("Lantern [").getText().getString().contains("minecraft:the_nether · — · Dynamic"));
        host.closeScreen();
    }

    @SuppressWarnings("unchecked")
    @Test
    void groupsSortByDistanceOrNameAndOpenToTheirBodiesAndDetails() {
        open();
        // By distance the Hull group comes first, then the crate at x 40, then Lantern in the
        // nether; head() maps the crate's random id to "0" so the expected lists stay fixed.
        assertEquals(List.of("Hull ·", "0", "Lantern"), rows().stream().map(this::head).toList());
        host.element(Selector.class, 0).choose(PhysicsManagerSortMode.NAME);
        host.tick();
        assertEquals(List.of("0", "Hull ·", "Lantern"), rows().stream().map(this::head).toList());

        click(row("Hull ·"), 0);
        // Expanding the group inserts its body rows, Hull and then Mast, right after the group
        // row.
        assertEquals(List.of("0", "Hull ·", "Hull", "Mast", "Lantern"), rows().stream().map(this::head).toList());
        click(row("Mast ["), 1);
        UIElement details = host.find(UIElement.class, element -> "physics_manager_details_layer".equals(element.getId()));
        assertTrue(details.isShown());
        // The details show the position with two decimals.
        assertNotNull(row("10.00, 66.00, 0.00"));
        // Escape hides only the details layer; the screen and its list stay open.
        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertFalse(details.isShown());
        // A second left click collapses the group back to three rows.
        click(row("Hull ·"), 0);
        assertEquals(3, rows().size());
        host.closeScreen();
    }

    /**
     * The first 8 characters of the UUID string, all hex digits, which the list shows as the
     * unnamed crate's name.
     */
    private String crateName() {
        return crate.getUniqueId().toString().substring(0, 8);
    }

    /** The row's name, with the crate's id (hex) read as "0". */
    private String head(String row) {
        // Hull's group row starts with "Hull ·". Any other row is cut at its first space, so "Mast
        // [..." gives "Mast" and the crate's row gives its 8 hex digits, which become "0".
        String head = row.startsWith("Hull ·") ? "Hull ·" : row.substring(0, row.indexOf(' '));
        return head.matches("[0-9a-f]{8}") ? "0" : head;
    }

    @Test
    void eyeButtonsOutlineBodiesLoadedHereAndCloseTheScreen() {
        open();
        // Lantern is in the nether and the player is in the overworld, so nothing is outlined and
        // the screen stays open.
        click(button("Lantern", "Outline group"), 0);
        assertEquals("None of these bodies is loaded here to outline", status());
        assertNotNull(host.client.screen);

        // Both bodies of the Hull group are in this dimension, so both are outlined and the screen
        // closes.
        click(button("Hull ·", "Outline group"), 0);
        assertNull(host.client.screen);
        assertEquals("Outlining 2 of 2 bodies", host.client.player.messages.getLast().getString());
    }

    @Test
    void anOutlineShowsInTheWorldUntilItTimesOutAndLogoutResetsTheClientSession() {
        open();
        click(button("Hull ·", "Outline group"), 0);
        // Twelve edges of two vertices for each of the two bodies, for 100 ticks (the click took one).
        assertEquals(48, outlineVertices());
        // The outline lasts 100 ticks, counted from the click's tick: after 1 + 98 ticks it still
        // draws, and the next tick ends it.
        host.tick(98);
        assertEquals(48, outlineVertices());
        host.tick();
        assertEquals(0, outlineVertices());

        open();
        click(button("Hull ·", "Outline group"), 0);
        // Logging out and back in clears both the outline and the client's cached groups.
        host.logout();
        host.login();
        assertEquals(0, outlineVertices());
        assertTrue(PhysicsManagerClientSession.sortedGroups().isEmpty());
    }

    private int outlineVertices() {
        // Renders one client frame and counts the vertices in its lines buffer.
        host.renderFrame();
        return host.worldFrame.getBuffer(RenderType.lines()).vertices.size();
    }

    @Test
    void teleportGoesToTheLargestBodyOrOneBodyAndRefusesAChangedGroup() {
        open();
        // The crate joins Hull's group on the server after the list was sent, so the client's
        // group no longer matches and the teleport is refused; the player stays at the origin.
        join(hull, crate);
        click(button("Hull ·", "Teleport to the largest body"), 0);
        assertEquals("The group changed; review it and confirm the action again.", status());
        assertEquals(Vec3.ZERO, host.player.position());

        // Now the crate, named by its id, leads the group's name.
        click(button("Refresh"), 0);
        // Hull is still the largest body in the group (12 blocks, against Mast's 3 and the crate's
        // 1). The player lands on its top at the pose's x and z: y = 64 + 2 = 66.
        click(button(crateName() + " ·", "Teleport to the largest body"), 0);
        assertNull(host.client.screen);
        assertEquals(List.of(10.0, 66.0, 0.0), List.of(host.player.position().x, host.player.position().y, host.player.position().z));
        assertEquals("Teleported to Hull.", host.client.player.messages.getLast().getString());

        open();
        // Teleport from one body's details works across dimensions: Lantern at y 70, one block
        // tall, puts the player at y 71.
        details("Lantern", "Lantern");
        click(button("Teleport"), 0);
        assertEquals(Level.NETHER, host.client.level.dimension());
        assertEquals(71.0, host.player.position().y);
    }

    @Test
    void bringMovesTheGroupSoItsAnchorLandsWhereThePlayerStood() {
        open();
        // The details are opened on Mast, which becomes the anchor: Mast moves to the player's
        // spot at the origin, and Hull keeps its offset from Mast, 64 - 66 = -2 in y.
        details("Hull ·", "Mast");
        click(button("Bring group"), 0);
        assertEquals(new Vector3d(0, 0, 0), mast.logicalPose().position());
        assertEquals(new Vector3d(0, -2, 0), hull.logicalPose().position());
        assertEquals("Bring task finished.", status());
        host.closeScreen();
    }

    @Test
    void aGroupIsSetStaticThenDynamic() {
        open();
        details("Hull ·", "Hull");
        // Set static applies to every body in the group, and the group row then ends in "Static".
        click(button("Set static"), 0);
        assertTrue(hull.isStatic() && mast.isStatic());
        assertTrue(row("Hull ·").getText().getString().endsWith("Static"));
        click(button("Set dynamic"), 0);
        assertFalse(hull.isStatic() || mast.isStatic());
        assertEquals("Set 2 bodies to dynamic.", status());
        host.closeScreen();
    }

    @Test
    void aBodyIsRenamedTrimmedAndNoLongerThanTheCap() {
        open();
        details("Hull ·", "Mast");
        TextField name = host.element(TextField.class, 0);
        // The field refuses 129 characters; the name it accepts is trimmed before it reaches the
        // body.
        assertFalse(host.type(name, "x".repeat(129)));
        assertTrue(host.type(name, "  Foremast  "));
        // Enter submits the name to the server.
        host.pressKey(GLFW.GLFW_KEY_ENTER);
        host.tick();
        assertEquals("Foremast", mast.getName());
        assertNotNull(row("Foremast ["));
        host.closeScreen();
    }

    @Test
    void aConfirmedGroupDeleteRunsOverTicksOneRemovalAtATime() {
        open();
        // Delete asks first; the prompt counts the group's bodies and splits them into loaded and
        // stored.
        click(button("Hull ·", "Delete group"), 0);
        assertTrue(row("Delete Hull · Cluster ").getText().getString().endsWith(": 2 bodies (2 loaded, 0 stored)?"));
        // Confirm starts a task that removes one body per tick. After the click's tick Hull is
        // gone, Mast is still waiting, its row reads "(deleting)" and its delete button is
        // inactive.
        click(button("Confirm"), 0);
        assertEquals("Removing bodies: 1 of 2 done.", status());
        assertTrue(hull.isRemoved());
        assertFalse(button("Mast", "Delete group").isActive());
        assertTrue(row("Mast").getText().getString().endsWith("(deleting)"));

        // The crate's delete reaches the server while the first removal still runs.
        assertTrue(host.click(button(crateName(), "Delete group")));
        click(button("Confirm"), 0);
        // The status reports the first task as finished, the crate is still there, and the list
        // keeps only the crate's row and Lantern's.
        assertEquals("Removed 2 of 2 bodies; 0 were already gone.", status());
        assertTrue(mast.isRemoved());
        assertFalse(crate.isRemoved());
        assertEquals(2, rows().size());
        host.closeScreen();
    }
}
