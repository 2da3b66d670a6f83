/*
 * Runs the projector block end to end through the host. Setup clears the overworld's bodies and
 * the client's reveal groups, then builds a new projector and screen at a fresh z, so blocks left
 * by earlier tests stay out of the way. Films are made by writing an NBT blueprint into the
 * world's store and freezing it into an item. Tests load a film through the screen or a pipe,
 * start runs with the button or a rising redstone signal, and follow each run through the screen's
 * four lines, the block entity's phase, the placed bodies with their constraints and tickets, and
 * the client's clip planes and laser vertices.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import dev.fenrivo.sableschematicapi.client.frontier.FrontierDataStore;
import dev.fenrivo.sableschematicapi.client.frontier.ProjectorFrontierClientGroups;
import dev.fenrivo.sableschematicapi.client.frontier.SableFrontierData;
import dev.fenrivo.sableschematicapi.network.ProjectorRevealPayload;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlocks;
import dev.fenrivo.sableschematicapi.survival.film.FilmBlueprintFreezer;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import host.Host;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The projector as the host loads it. Each test gets its own spot: a projector at (0, 100, z) facing east, and ten
 * blocks east of it a 3 by 3 screen facing it, its locator in the middle where the lens ray meets it. The film holds
 * a rod of three stone blocks reaching from the screen toward the projector, and one plank above the rod's middle.
 */
class ProjectorTest {
    /**
     * Static, so it counts across tests: each setup takes the next spot and z = 1000 + 20 * spot,
     * giving 1000, then 1020, then 1040.
     */
    private static int spot;
    private Host host;
    private ServerLevel level;
    private ServerSubLevelContainer bodies;
    private BlockPos projector;
    private BlockPos locator;

    @BeforeEach
    void projectorFacingAScreen() {
        host = Host.get();
        if (host.player != null) {
            host.logout();
        }
        host.login();
        level = host.server.overworld();
        bodies = SubLevelContainer.getContainer(level);
        // All overworld bodies are removed, so body counts start at zero.
        bodies.getAllSubLevels().forEach(body -> bodies.removeSubLevel(body, SubLevelRemovalReason.REMOVED));
        // Clears client reveal groups so planes from an earlier test cannot show up in this one.
        ProjectorFrontierClientGroups.clear();
        int z = 1000 + 20 * spot++;
        projector = new BlockPos(0, 100, z);
        locator = new BlockPos(10, 100, z);
        // Facing east points the lens toward +x, at the screen on x = 10.
        level.setBlock(projector, SableSchematicApiBlocks.PROJECTOR.get().defaultBlockState()
                .setValue(ProjectorBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
        // Fills x = 10, y 99 to 101 and z - 1 to z + 1 with screen blocks; the middle one is then
        // replaced by the locator.
        for (int y = 99; y <= 101; y++) {
            for (int side = -1; side <= 1; side++) {
                level.setBlock(new BlockPos(10, y, z + side), SableSchematicApiBlocks.PROJECTOR_SCREEN.get().defaultBlockState(),
                        Block.UPDATE_ALL);
            }
        }
        // The locator's normal points west, back toward the projector.
        level.setBlock(locator, locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        host.tick();
    }

    /** The projector is broken, so no run of it goes on into the next test. */
    @AfterEach
    void breakTheProjector() {
        host.closeScreen();
        host.breakBlock(projector);
        // Several tests lower the rate to one check per tick to watch the scan step by step; this
        // puts it back.
        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(4096);
    }

    @Test
    void theLocatorFacesTheClickedFaceRollsWithThePlayerAndTurnsWhenSneakUsed() {
        // A stone block five above the projector's spot gives faces to place against.
        BlockPos stone = new BlockPos(0, 105, projector.getZ());
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The two locators land in hotbar slot 0 and the projector in slot 1, as the selectHotbar
        // calls below expect.
        host.give(new ItemStack(SableSchematicApiItems.PROJECTOR_SCREEN_LOCATOR.get(), 2));
        host.give(new ItemStack(SableSchematicApiItems.PROJECTOR.get()));
        // A yaw of 270 looks toward +x (east), and the projector placed on the stone's north face
        // also faces east.
        host.turn(270.0F);
        host.selectHotbar(1);
        host.placeBlock(stone, Direction.NORTH);
        assertEquals(Direction.EAST, level.getBlockState(stone.relative(Direction.NORTH)).getValue(ProjectorBlock.FACING));
        host.selectHotbar(0);
        // A locator on the stone's top gets normal UP and roll 1 from the player's heading; one on
        // the west face gets normal WEST and the default roll.
        host.placeBlock(stone, Direction.UP);
        host.placeBlock(stone, Direction.WEST);
        BlockPos floor = stone.relative(Direction.UP);
        assertEquals(locatorFacing(Direction.UP).setValue(ProjectorScreenLocatorBlock.ROLL, 1), level.getBlockState(floor));
        assertEquals(locatorFacing(Direction.WEST), level.getBlockState(stone.relative(Direction.WEST)));

        // A plain use leaves the roll at 1; three sneaking uses bring it back to 0.
        host.useBlock(floor, false);
        assertEquals(1, level.getBlockState(floor).getValue(ProjectorScreenLocatorBlock.ROLL));
        host.useBlock(floor, true);
        host.useBlock(floor, true);
        host.useBlock(floor, true);
        assertEquals(0, level.getBlockState(floor).getValue(ProjectorScreenLocatorBlock.ROLL));
    }

    @Test
    void usingTheProjectorShowsItsLinesAndItsSlotTakesOnlyRecordedFilm() throws IOException {
        // Slot 0 holds a blank film and slot 1 a recorded one; shift-moving both leaves the blank
        // in the inventory and sends the recorded film into the projector.
        host.give(new ItemStack(SableSchematicApiItems.FILM.get()));
        host.give(film());
        open();
        assertEquals(List.of("Film: -", "Bodies: 0", "Idle", "Phase: IDLE"), lines());
        assertEquals("Project", button().getText().getString());

        host.quickMove(0);
        host.quickMove(1);
        host.tick();
        assertEquals(List.of("Film: pair", "Bodies: 2", "Idle", "Phase: IDLE"), lines());
        assertFalse(host.player.getInventory().getItem(0).isEmpty());
        assertTrue(host.player.getInventory().getItem(1).isEmpty());
    }

    @Test
    void projectingScansOverTicksPlacesTheBodiesHeldInFrontOfTheScreenThenReleasesThem() throws IOException {
        // At one check per tick the scan takes four ticks: the click's tick makes the first check
        // and tick(3) makes the other three.
        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(1);
        loadFilm();
        project();
        assertEquals(List.of("Film: pair", "Bodies: 2", "Scanning the terrain...", "Terrain checked: 1 / 4"), lines());
        // Nothing is placed while the scan runs.
        assertTrue(bodies.getAllSubLevels().isEmpty());
        host.tick(3);
        assertEquals("Revealing...", lines().get(2));
        assertEquals("Stop", button().getText().getString());
        List<ServerSubLevel> placed = List.copyOf(bodies.getAllSubLevels());
        // The rod reaches from the screen toward the projector below the lens ray's height, and the plank sits above
        // its middle block: each body's pose puts its mass centre there.
        assertEquals(new BoundingBox3i(0, 0, 0, 0, 0, 2), placed.get(0).getPlot().getBoundingBox());
        assertTrue(new Vector3d(8.5, 99.5, locator.getZ() + 0.5).equals(placed.get(0).logicalPose().position(), 1e-2));
        assertTrue(new Vector3d(8.5, 101.5, locator.getZ() + 0.5).equals(placed.get(1).logicalPose().position(), 1e-2));
        // While the reveal runs, each body is held by one constraint and one ticket, and the film
        // has been taken from the slot.
        assertEquals(2, bodies.physicsSystem().getPipeline().getConstraints().size());
        assertEquals(2, bodies.getAllTickets().size());
        assertTrue(projectorEntity().inventory().getStackInSlot(0).isEmpty());

        // The reveal lasts 23 ticks. After it both bodies stay, and their constraints and tickets
        // are released.
        host.tick(23);
        assertEquals("Projection complete", lines().get(2));
        assertEquals(2, bodies.getAllSubLevels().size());
        assertTrue(bodies.physicsSystem().getPipeline().getConstraints().isEmpty());
        assertTrue(bodies.getAllTickets().isEmpty());
        // The run used up the only film, so a new run is refused.
        project();
        assertEquals("Insert a recorded film", lines().get(2));
    }

    @Test
    void aPlacementThatFailsPartWayLeavesNoBodyAndKeepsTheFilm() throws IOException {
        // The chest, spawned after the rod, points at block-entity data its body does not have.
        CompoundTag chest = aboveTheRod("minecraft:chest");
        chest.getList("blocks", Tag.TAG_COMPOUND).getCompound(0).putInt("block_entity", 0);
        // The rod is placed before the chest, so the failure comes part way; the rod is expected
        // to be gone again and the film still in the slot.
        loadFilm(film("broken", chest));
        project();
        assertEquals("The bodies could not be placed", lines().get(2));
        assertTrue(bodies.getAllSubLevels().isEmpty());
        assertFalse(projectorEntity().inventory().getStackInSlot(0).isEmpty());
    }

    @Test
    void theButtonCancelsAScanAndStopsAReveal() throws IOException {
        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(1);
        loadFilm();
        project();
        assertEquals("Cancel", button().getText().getString());
        // A second click while scanning cancels; tick(4) covers the rest of the scan time, and no
        // body appears.
        project();
        host.tick(4);
        assertEquals(List.of("Film: pair", "Bodies: 2", "Projection cancelled", "Phase: IDLE"), lines());
        assertTrue(bodies.getAllSubLevels().isEmpty());

        // A new run: the click's tick and tick(3) finish the four checks, so the next click is
        // Stop, during the reveal.
        project();
        host.tick(3);
        project();
        // The run took the only film, so the slot shows none.
        assertEquals(List.of("Film: -", "Bodies: 0", "Projection stopped", "Phase: COMPLETED"), lines());
        // Stopping a reveal leaves the bodies placed and releases their constraints and tickets.
        assertEquals(2, bodies.getAllSubLevels().size());
        assertTrue(bodies.physicsSystem().getPipeline().getConstraints().isEmpty());
        assertTrue(bodies.getAllTickets().isEmpty());
    }

    @Test
    void pipesMoveOnlyRecordedFilmAndOnlyWhileIdleAndARisingSignalStartsARun() throws IOException {
        // The projector's item handler as seen from its top side, the way a pipe would reach it.
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, projector, null, null, Direction.UP);
        ItemStack film = film();
        // A blank film is refused: the whole stack of one comes back as the remainder.
        assertEquals(1, pipe.insertItem(0, new ItemStack(SableSchematicApiItems.FILM.get()), false).getCount());
        assertTrue(pipe.insertItem(0, film.copy(), false).isEmpty());
        assertTrue(ItemStack.matches(film, pipe.extractItem(0, 1, false)));

        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(1);
        BlockPos lever = projector.relative(Direction.DOWN);
        // A rising edge with no film loaded leaves the no-film status key.
        host.setRedstoneSignal(lever, 15);
        assertEquals("sable_schematic_api.projector.status.no_film", projectorEntity().status());
        pipe.insertItem(0, film.copy(), false);
        // Going from 15 to 14 is not a rising edge, so nothing starts and the phase stays FAILED
        // from the last attempt.
        host.setRedstoneSignal(lever, 14);
        assertEquals(ProjectorPhase.FAILED, projectorEntity().phase());
        // Dropping to 0 and going back up to 15 starts a scan.
        host.setRedstoneSignal(lever, 0);
        host.setRedstoneSignal(lever, 15);
        assertEquals(ProjectorPhase.SCANNING_TERRAIN, projectorEntity().phase());
        // While a run is going, the slot gives nothing to pipes and takes nothing from them.
        assertTrue(pipe.extractItem(0, 1, false).isEmpty());
        assertEquals(1, pipe.insertItem(0, film.copy(), false).getCount());
        host.tick();
        // A second rising edge during the scan is expected to leave the check count at 1.
        host.setRedstoneSignal(lever, 0);
        host.setRedstoneSignal(lever, 15);
        assertEquals(1, projectorEntity().checked());
    }

    @Test
    void movingTheScreenAbortsAScanOrARevealAndBreakingTheProjectorStopsItsReveal() throws IOException {
        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(1);
        // Three films: the failed scan uses none and each of the two reveals below takes one, so
        // breaking the projector at the end drops the one left.
        host.give(film().copyWithCount(3));
        open();
        host.quickMove(0);
        project();
        // Breaking the locator drops only the locator item, and the next tick fails the scan.
        assertEquals(List.of(SableSchematicApiItems.PROJECTOR_SCREEN_LOCATOR.get()), host.breakBlock(locator).stream().map(ItemStack::getItem).toList());
        host.tick();
        assertEquals(ProjectorPhase.FAILED, projectorEntity().phase());
        assertEquals("The projector or its screen moved", lines().get(2));

        // At 4096 checks per tick the scan ends in the click's tick, so breaking the locator now
        // interrupts a reveal, which ends COMPLETED with its constraints released.
        ProjectorConfig.TERRAIN_CHECKS_PER_TICK.set(4096);
        level.setBlock(locator, locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        project();
        host.breakBlock(locator);
        host.tick();
        assertEquals(List.of("Film: pair", "Bodies: 2", "The projector or its screen moved", "Phase: COMPLETED"), lines());
        assertTrue(bodies.physicsSystem().getPipeline().getConstraints().isEmpty());

        // The last run's bodies are removed so they cannot block the next placement.
        bodies.getAllSubLevels().forEach(body -> bodies.removeSubLevel(body, SubLevelRemovalReason.REMOVED));
        level.setBlock(locator, locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        project();
        // Breaking the projector during a reveal drops the projector and the film left in it, and
        // releases the constraints and tickets.
        List<ItemStack> drops = host.breakBlock(projector);
        assertEquals(SableSchematicApiItems.PROJECTOR.get(), drops.get(0).getItem());
        assertEquals(1, drops.get(1).getCount());
        assertTrue(bodies.physicsSystem().getPipeline().getConstraints().isEmpty());
        assertTrue(bodies.getAllTickets().isEmpty());
        // The screen block above the locator drops a screen item.
        assertEquals(List.of(SableSchematicApiItems.PROJECTOR_SCREEN.get()),
                host.breakBlock(locator.relative(Direction.UP)).stream().map(ItemStack::getItem).toList());
    }

    @Test
    void aRevealReachesPlayersWhoJoinItsDimensionAndAServerStopDropsItAndItsTickets() throws IOException {
        loadFilm();
        project();
        // The click's tick finishes the scan; this tick is into the reveal.
        host.tick();
        // After logging out and back in during the reveal, the client gets the reveal again and
        // the rod's plane is enabled.
        host.logout();
        host.tick();
        host.login();
        assertTrue(planeAfterTick(rod()).enabled());
        // With the client groups cleared, leaving and re-entering the dimension brings the reveal
        // back too.
        ProjectorFrontierClientGroups.clear();
        host.changeDimension(Level.NETHER);
        host.changeDimension(Level.OVERWORLD);
        assertTrue(planeAfterTick(rod()).enabled());

        ProjectorFrontierClientGroups.clear();
        assertEquals(2, bodies.getAllTickets().size());
        // Stopping the server keeps both bodies saved but drops their tickets, and after the
        // restart the client has no enabled plane for the rod.
        host.stopServer();
        host = Host.get();
        ServerSubLevelContainer reloaded = SubLevelContainer.getContainer(host.server.overworld());
        assertEquals(2, reloaded.getAllSubLevels().size());
        assertTrue(reloaded.getAllTickets().isEmpty());
        assertFalse(planeAfterTick(rod()).enabled());
    }

    @Test
    void theClientSweepsEachBodysClipPlaneUnderALaserFromTheLensThenRetractsIt() throws IOException {
        loadFilm();
        project();
        List<Float> distances = new ArrayList<>();
        List<List<Vector3d>> cones = new ArrayList<>();
        // Each planeAfterTick call ticks once, so the loop records one distance per tick until the
        // plane switches off; frames with no laser are skipped.
        for (SableFrontierData plane = planeAfterTick(rod()); plane.enabled(); plane = planeAfterTick(rod())) {
            distances.add(plane.distance());
            List<Vector3d> cone = laserFrame();
            if (!cone.isEmpty()) {
                cones.add(cone);
            }
        }
        // Over the reveal's 23 ticks the plane runs from three blocks behind the rod to three in front of it: in the
        // rod's local frame about its middle, from -4.5 to 4.5.
        assertEquals(22, distances.size());
        for (int tick = 1; tick <= 22; tick++) {
            // At tick 1 the distance is -4.5 + 9 / 23, about -4.109; the 22 recorded ticks stop
            // short of tick 23's 4.5.
            assertEquals(-4.5F + 9.0F * tick / 23, distances.get(tick - 1), 1e-3F);
        }
        // Once the plane cuts the rod, each frame draws the cone from the lens to the four corners of the cut, one face a
        // side.
        assertTrue(new Vector3d(1.4, 100.8, locator.getZ() + 0.5).equals(cones.getFirst().getFirst(), 1e-4));
        assertEquals(16, cones.getFirst().size());

        // After the sweep the cone's second vertex closes on its first over 8 frames and ends on
        // it, one tick per frame.
        List<Double> retraction = new ArrayList<>();
        for (List<Vector3d> cone = laserFrame(); !cone.isEmpty(); cone = laserFrame()) {
            retraction.add(cone.get(1).distance(cone.getFirst()));
            host.tick();
        }
        assertEquals(8, retraction.size());
        assertEquals(0.0D, retraction.getLast(), 1e-4);

        // A reveal started again under its id with fewer bodies switches off the plane of the body it left out.
        UUID group = UUID.randomUUID();
        List<UUID> both = bodies.getAllSubLevels().stream().map(ServerSubLevel::getUniqueId).toList();
        // ids == both compares references, so it is true only in the first round, the one with
        // both bodies.
        for (List<UUID> ids : List.of(both, both.subList(1, 2))) {
            // A START payload is sent under the same group id both times; the second lists only
            // the second body, so the first body's plane must switch off.
            ProjectorFrontierClientGroups.handle(new ProjectorRevealPayload(ProjectorRevealPayload.START, group, ids,
                    new Vector3d(1, 0, 0), 0, 20, level.getGameTime(), level.getGameTime() + 100, null, projector, false));
            assertEquals(ids == both, planeAfterTick(both.getFirst()).enabled());
        }
    }

    @Test
    void aRunStopsWithItsReasonWhenTheScreenIsWrongOrTerrainOrABodyIsInTheWay() throws IOException {
        loadFilm();
        // Replacing the locator with a plain screen block leaves the screen with no locator.
        level.setBlock(locator, SableSchematicApiBlocks.PROJECTOR_SCREEN.get().defaultBlockState(), Block.UPDATE_ALL);
        project();
        assertEquals("The screen has no locator", lines().get(2));
        // Locators above and below the middle make two.
        level.setBlock(locator.relative(Direction.UP), locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        level.setBlock(locator.relative(Direction.DOWN), locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        project();
        assertEquals("The screen has more than one locator", lines().get(2));
        level.setBlock(locator.relative(Direction.DOWN), SableSchematicApiBlocks.PROJECTOR_SCREEN.get().defaultBlockState(),
                Block.UPDATE_ALL);
        // A screen block east of the middle sticks out of the x = 10 plane.
        level.setBlock(locator.relative(Direction.EAST), SableSchematicApiBlocks.PROJECTOR_SCREEN.get().defaultBlockState(),
                Block.UPDATE_ALL);
        project();
        assertEquals("The screen is not one flat rectangle", lines().get(2));

        level.setBlock(locator.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(locator.relative(Direction.UP), SableSchematicApiBlocks.PROJECTOR_SCREEN.get().defaultBlockState(),
                Block.UPDATE_ALL);
        level.setBlock(locator, locatorFacing(Direction.WEST), Block.UPDATE_ALL);
        // The stone at (8, 99, z) is where the rod's middle block would land.
        level.setBlock(new BlockPos(8, 99, locator.getZ()), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        project();
        assertEquals("The terrain is in the way", lines().get(2));

        level.setBlock(new BlockPos(8, 99, locator.getZ()), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // A one-block body at (8.5, 101.5, z + 0.5), where the plank would go.
        ServerSubLevel crate = bodies.allocateNewSubLevel(new Pose3d(new Vector3d(8.5, 101.5, locator.getZ() + 0.5),
                new Quaterniond(), new Vector3d(0.5), new Vector3d(1)));
        crate.getPlot().setBlockState(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        project();
        assertEquals("Another body is in the way", lines().get(2));
        // Only the blocking crate exists, and the film stays in the slot.
        assertEquals(1, bodies.getAllSubLevels().size());
        assertFalse(projectorEntity().inventory().getStackInSlot(0).isEmpty());
    }

    /**
     * Default state with only the normal set, so the roll keeps its default value.
     */
    private BlockState locatorFacing(Direction normal) {
        return SableSchematicApiBlocks.PROJECTOR_SCREEN_LOCATOR.get().defaultBlockState()
                .setValue(ProjectorScreenLocatorBlock.NORMAL, normal);
    }

    private ItemStack film() throws IOException {
        // "pair" is the name the screen then shows as "Film: pair".
        return film("pair", aboveTheRod("minecraft:oak_planks"));
    }

    /** A recorded film of the rod and one more body, frozen from a blueprint in the world's store. */
    private ItemStack film(String name, CompoundTag second) throws IOException {
        // The rod is stone at local (0, 0, 0), (0, 0, 1) and (0, 0, 2), with bounds 0 to 2 on z
        // and anchor bounds a 1 by 1 by 3 box centred on the origin.
        ListTag subLevels = new ListTag();
        subLevels.add(body("minecraft:stone", new int[]{0, 0, 0, 0, 0, 2}, new double[]{-0.5, -0.5, -1.5, 0.5, 0.5, 1.5},
                new int[]{0, 0, 0}, new int[]{0, 0, 1}, new int[]{0, 0, 2}));
        subLevels.add(second);
        CompoundTag root = new CompoundTag();
        root.put("sub_levels", subLevels);
        // Written compressed under the player's upload path for that name; createDirectories
        // covers a store folder that does not exist yet.
        Path path = BlueprintWorldStore.uploadPath(host.server, Host.PLAYER_ID, name);
        Files.createDirectories(path.getParent());
        try (OutputStream output = Files.newOutputStream(path)) {
            NbtIo.writeCompressed(root, output);
        }
        // The freezer reads the blueprint back through its alias, and the frozen result makes the
        // film item.
        return FilmBlueprintFreezer.freeze(host.server,
                BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", name))).createFilmStack();
    }

    /** A body of one block over the rod's middle. */
    private static CompoundTag aboveTheRod(String block) {
        // One block at local (0, 2, 1), two above the rod's middle block (0, 0, 1), which leaves
        // one empty layer between them; its anchor bounds are a unit cube centred on the origin.
        return body(block, new int[]{0, 2, 1, 0, 2, 1}, new double[]{-0.5, -0.5, -0.5, 0.5, 0.5, 0.5}, new int[]{0, 2, 1});
    }

    /**
     * Builds a one-state palette, and every entry in blocks points at palette index 0 with its
     * pos. Bounds list min x, y, z and then max x, y, z (the rod's 0, 0, 0, 0, 0, 2), and the
     * anchor doubles follow the same order. Each body gets a random id.
     */
    private static CompoundTag body(String block, int[] bounds, double[] anchor, int[]... positions) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", UUID.randomUUID());
        CompoundTag state = new CompoundTag();
        state.putString("Name", block);
        ListTag palette = new ListTag();
        palette.add(state);
        tag.put("palette", palette);
        ListTag blocks = new ListTag();
        for (int[] pos : positions) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("palette", 0);
            entry.putIntArray("pos", pos);
            blocks.add(entry);
        }
        tag.put("blocks", blocks);
        tag.putIntArray("local_bounds", bounds);
        ListTag anchorBounds = new ListTag();
        for (double value : anchor) {
            anchorBounds.add(DoubleTag.valueOf(value));
        }
        tag.put("anchor_bounds", anchorBounds);
        return tag;
    }

    /** The player puts a film into the projector's slot through its screen, which stays open. */
    private void loadFilm() throws IOException {
        loadFilm(film());
    }

    private void loadFilm(ItemStack film) {
        // The film lands in hotbar slot 0, which quickMove(0) shift-moves into the projector; the
        // tick lets the screen lines update.
        host.give(film);
        open();
        host.quickMove(0);
        host.tick();
    }

    private void open() {
        // Using the block opens its screen; the tick delivers it to the client.
        host.useBlock(projector);
        host.tick();
    }

    /** Clicks the screen's one button. */
    private void project() {
        // The click must be delivered, and the tick lets the server act on it.
        assertTrue(host.click(button()));
        host.tick();
    }

    private Button button() {
        return host.element(Button.class, 0);
    }

    /** The film, body, status and progress lines of the open screen. */
    private List<String> lines() {
        // Reads labels 0 to 3 of the open screen, in that order.
        return List.of(0, 1, 2, 3).stream().map(index -> host.element(Label.class, index).getText().getString()).toList();
    }

    private ProjectorBlockEntity projectorEntity() {
        return (ProjectorBlockEntity) level.getBlockEntity(projector);
    }

    private UUID rod() {
        // The first body in the container's order; the tests take it to be the rod, as the
        // placed.get(0) bounding box check shows.
        return bodies.getAllSubLevels().iterator().next().getUniqueId();
    }

    /** The laser's vertices in the world, as one client frame draws them. */
    private List<Vector3d> laserFrame() {
        host.renderFrame();
        // Vertices are drawn relative to the camera, so adding the camera position gives world
        // coordinates.
        Vec3 eye = host.camera.getPosition();
        return host.worldFrame.getBuffer(RenderType.lightning()).vertices.stream()
                .map(vertex -> new Vector3d(vertex.x + eye.x, vertex.y + eye.y, vertex.z + eye.z)).toList();
    }

    /** One game tick, which ticks the client's reveal too; the rod's clip plane as the client then holds it. */
    private SableFrontierData planeAfterTick(UUID body) {
        host.tick();
        ClientSubLevelContainer container = SubLevelContainer.getContainer(host.client.level);
        SableFrontierData plane = FrontierDataStore.get(container.getSubLevel(body));
        // With no data held for the body, a new default object is returned so callers can call
        // enabled() without a null check; the tests expect it to read as disabled.
        return plane == null ? new SableFrontierData() : plane;
    }
}
