/*
 * Drives a film printer through the host as a player would. Each test places it with a chest to
 * its west, loads it through its screen or its pipe-facing item handler, toggles it, ticks the
 * server, and reads back inventory slots, screen labels, tooltips and block states. Before each
 * test the player logs in again, the printer moves 16 blocks further along x, and a fresh "tower"
 * blueprint is uploaded. In the printer's inventory, slot 0 holds the manuscript, slot 1 the blank
 * films and slot 2 the finished films. BUDGET_CHECK waits one tick past the screen's budget
 * interval.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostQuote;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.AdmissionResult;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessOperation;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessRegistry;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;
import dev.fenrivo.sableschematicapi.survival.film.BlueprintObjectStore;
import dev.fenrivo.sableschematicapi.survival.film.FilmBlueprintFreezer;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The film printer placed in the world, loaded, run and carried by a player; "tower" costs 2 stone and 1 planks. */
class FilmPrinterTest {
    /** The screen asks the server for the budget once every 20 ticks. */
    private static final int BUDGET_CHECK = 21;
    /**
     * Shared across tests and only ever increased, so every test gets its own strip of world.
     */
    private static int nextSpot;
    private Host host;
    private BlockPos pos;

    /**
     * Logs out any player still on from an earlier test before logging in, so each test starts
     * with a new login.
     */
    @BeforeEach
    void newPlayerAtANewSpot() throws IOException {
        host = Host.get();
        if (host.player != null) {
            host.logout();
        }
        host.login();
        // Increments before use, so the first test places at x = 16 and each later one 16 further.
        pos = new BlockPos(nextSpot += 16, 64, 0);
        // Rewritten before every test, since tests share one world store.
        upload("tower", blueprint(Blocks.STONE, Blocks.STONE, Blocks.OAK_PLANKS));
    }

    /**
     * Stacks the given blocks in a column at x = 0, z = 0, one palette entry per block, so palette
     * index equals height. Stone, stone, planks gives the palette stone, stone, oak_planks at y =
     * 0, 1, 2. The root author "Ada" is what film tooltips show later.
     */
    private static CompoundTag blueprint(Block... column) {
        ListTag palette = new ListTag();
        ListTag blocks = new ListTag();
        for (int y = 0; y < column.length; y++) {
            CompoundTag state = new CompoundTag();
            state.putString("Name", BuiltInRegistries.BLOCK.getKey(column[y]).toString());
            palette.add(state);
            CompoundTag block = new CompoundTag();
            block.putInt("palette", y);
            block.putIntArray("pos", new int[]{0, y, 0});
            blocks.add(block);
        }
        CompoundTag subLevel = new CompoundTag();
        subLevel.putUUID("id", UUID.randomUUID());
        subLevel.put("palette", palette);
        subLevel.put("blocks", blocks);
        ListTag subLevels = new ListTag();
        subLevels.add(subLevel);
        CompoundTag root = new CompoundTag();
        root.put("sub_levels", subLevels);
        root.putString("author", "Ada");
        return root;
    }

    /** As a finished manuscript upload leaves it in the world store. */
    private static void upload(String name, CompoundTag root) throws IOException {
        // The path belongs to Host.PLAYER_ID, the same owner the manuscripts below name.
        Path path = BlueprintWorldStore.uploadPath(Host.get().server, Host.PLAYER_ID, name);
        Files.createDirectories(path.getParent());
        NbtIo.writeCompressed(root, path);
    }

    /**
     * A manuscript already filled with the player's alias for that blueprint name.
     */
    private static ItemStack manuscript(String name) {
        ItemStack stack = new ItemStack(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get());
        BlueprintManuscriptItem.setState(stack, BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", name)));
        return stack;
    }

    /**
     * Film with no state, the blank kind the printer draws on.
     */
    private ItemStack film(int count) {
        return new ItemStack(SableSchematicApiItems.FILM.get(), count);
    }

    /**
     * Returns the first main-inventory slot whose stack is that item, or -1. With Items.AIR it
     * finds the first empty slot.
     */
    private int slotOf(Item item) {
        List<ItemStack> items = host.player.getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).is(item)) {
                return slot;
            }
        }
        return -1;
    }

    private void place(Item item, BlockPos at) {
        // Gives the item only if the player has none, then selects its slot and places it on the
        // top face; the place must report CONSUME.
        if (slotOf(item) < 0) {
            host.give(new ItemStack(item));
        }
        host.selectHotbar(slotOf(item));
        assertEquals(InteractionResult.CONSUME, host.placeBlock(at, Direction.UP));
    }

    /** A printer placed at that spot with a chest west of it holding the materials. */
    private FilmPrinterBlockEntity printer(BlockPos at, ItemStack... materials) {
        // Places the printer and a chest to its west, puts the materials into the chest through
        // its item handler, ticks once, and returns the printer's server-side block entity.
        place(SableSchematicApiItems.FILM_PRINTER.get(), at);
        place(Items.CHEST, at.relative(Direction.WEST));
        for (ItemStack material : materials) {
            ItemHandlerHelper.insertItem(handler(at.relative(Direction.WEST)), material, false);
        }
        host.tick();
        return (FilmPrinterBlockEntity) host.server.overworld().getBlockEntity(at);
    }

    private IItemHandler handler(BlockPos at) {
        // The capability is asked for from the UP side. At the printer's own position this is the
        // pipe-facing handler, which has 3 slots, not the 4 the screen shows.
        return host.server.overworld().getCapability(Capabilities.ItemHandler.BLOCK, at, null, null, Direction.UP);
    }

    /**
     * Sums the count of that item over every slot of the handler.
     */
    private int count(IItemHandler handler, Item item) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            count += handler.getStackInSlot(slot).is(item) ? handler.getStackInSlot(slot).getCount() : 0;
        }
        return count;
    }

    private void open(BlockPos at) {
        // Using the block must report CONSUME, then one tick passes before the screen is read.
        assertEquals(InteractionResult.CONSUME, host.useBlock(at));
        host.tick();
    }

    /** Gives each stack to the player, into a free slot, and shift-clicks it into the open screen's slots. */
    private void load(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            // The free slot is found before the give, on the expectation that the stack lands in
            // the first empty slot.
            int slot = slotOf(Items.AIR);
            host.give(stack);
            host.quickMove(slot);
        }
    }

    private Button button(String tooltip) {
        // Buttons are found by their tooltip text, so a change to a tooltip string breaks the
        // lookup.
        return host.find(Button.class, button -> button.getStyle().getTooltips().stream().anyMatch(line -> line.getString().equals(tooltip)));
    }

    private void toggle() {
        // click must report that the button was hit.
        assertTrue(host.click(button("Start or pause printing")));
    }

    private List<String> labels() {
        // Casts the client's current screen, so a printer screen must already be open.
        return ((ModularUIScreen) host.client.screen).getModularUI().getRoot().findAll(Label.class).stream()
                .map(label -> label.getText().getString()).toList();
    }

    private static List<String> tooltip(ItemStack stack) {
        // Uses the EMPTY context, no player and normal flags, and returns the plain text of each
        // line.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void aPlayerLoadsThePrinterThroughItsScreenAndEachSlotTakesOnlyItsItems() throws IOException {
        // The printer starts with an empty chest, since only slot behaviour is checked here.
        FilmPrinterBlockEntity printer = printer(pos);
        open(pos);
        // Four non-player slots: manuscript, blank film, output film and clipboard.
        assertEquals(4, ((ModularUIScreen) host.client.screen).getModularUI().getRoot().findAll(ItemSlot.class).stream()
                .filter(slot -> !slot.getSlotStyle().isPlayerSlot()).count());
        ItemStack recorded = FilmBlueprintFreezer.freeze(host.server, BlueprintManuscriptItem.state(manuscript("tower"))).createFilmStack();
        // Loads six stacks in turn. Only the first filled manuscript and the blank films are
        // accepted: stone and a blank manuscript suit no slot, slot 0 takes one manuscript, and a
        // recorded film is not blank.
        load(new ItemStack(Items.STONE), new ItemStack(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get()), manuscript("tower"),
                manuscript("tower"), film(3), recorded);
        host.tick();

        assertTrue(BlueprintManuscriptItem.state(printer.inventory().getStackInSlot(0)).isFilled());
        // All three blank films fit in slot 1.
        assertEquals(3, printer.inventory().getStackInSlot(1).getCount());
        assertTrue(printer.inventory().getStackInSlot(2).isEmpty() && printer.inventory().getStackInSlot(3).isEmpty());
        // The stone, the blank manuscript, the second manuscript and the recorded film stay with the player.
        assertEquals(4, host.player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).count());
        // The BOOK property is set on the server and also seen in the client level.
        assertTrue(host.server.overworld().getBlockState(pos).getValue(FilmPrinterBlock.BOOK));
        assertTrue(host.client.level.getBlockState(pos).getValue(FilmPrinterBlock.BOOK));
    }

    @Test
    void theToggleStartsAndPausesPrintingAndRedstonePausesIt() {
        FilmPrinterBlockEntity printer = printer(pos);
        open(pos);
        load(manuscript("tower"));
        // A full-strength signal on the block above the printer.
        host.setRedstoneSignal(pos.relative(Direction.UP), 15);
        toggle();
        // Enabled by the toggle, yet held by redstone, so no quote is made.
        host.tick(3);
        assertTrue(printer.enabled());
        assertTrue(labels().contains("Paused by redstone"));
        assertFalse(printer.quoteReady());

        host.setRedstoneSignal(pos.relative(Direction.UP), 0);
        // Once the signal is off, waiting past one budget interval gets a quote for the tower.
        host.tick(BUDGET_CHECK);
        assertTrue(labels().contains("Ready"));
        assertTrue(labels().contains("Next: tower, quoted"));
        toggle();
        // A second toggle disables it and the label drops back to "Paused".
        host.tick(2);
        assertFalse(printer.enabled());
        assertTrue(labels().contains("Paused"));
    }

    @Test
    void anEnabledPrinterPaysFromTheChestAndPrintsARecordedFilmThenWaitsForMaterials() throws IOException {
        // The chest holds exactly one tower's cost: 2 stone and 1 planks.
        FilmPrinterBlockEntity printer = printer(pos, new ItemStack(Items.STONE, 2), new ItemStack(Items.OAK_PLANKS));
        open(pos);
        load(manuscript("tower"), film(2));
        // Placing one block per tick lets each step of progress show. The finally block restores
        // 64, the default the start report prints, so other tests keep the normal rate.
        FilmPrinterConfig.BLOCKS_PER_TICK.set(1);
        List<String> progress = new ArrayList<>();
        try {
            toggle();
            for (int tick = 0; tick < 6; tick++) {
                host.tick();
                progress.add(printer.progressLine().getString());
                // Each tick's server progress line is already on the client screen.
                assertTrue(labels().contains(progress.getLast()));
            }
        } finally {
            FilmPrinterConfig.BLOCKS_PER_TICK.set(64);
        }
        // The screen follows the server's work each tick, and shows none once the film is out.
        assertEquals(List.of("Progress: 0 / 3", "Progress: 1 / 3", "Progress: 2 / 3", "Progress: -"), progress.stream().distinct().toList());
        ItemStack film = printer.inventory().getStackInSlot(2);
        String sha = FilmItem.state(film).objectSha256().orElseThrow();
        assertTrue(Files.isRegularFile(BlueprintObjectStore.path(host.server, sha)));
        // The tooltip shows the first 12 characters of the hash.
        assertEquals(List.of("Film", "tower", "Author: Ada", "Blocks: 3, entities: 0", "Rotation: 0°", "Hash: " + sha.substring(0, 12)),
                tooltip(film));
        // The chest is now empty and one of the two blank films is left.
        assertEquals(0, count(handler(pos.relative(Direction.WEST)), Items.STONE) + count(handler(pos.relative(Direction.WEST)), Items.OAK_PLANKS));
        assertEquals(1, printer.inventory().getStackInSlot(1).getCount());
        // The TAPE property is set after the print.
        assertTrue(host.server.overworld().getBlockState(pos).getValue(FilmPrinterBlock.TAPE));

        // With the chest empty, the second film waits, and the screen shows 0/2 stone and 0/1
        // planks.
        host.tick(25);
        assertEquals(1, printer.inventory().getStackInSlot(1).getCount());
        assertTrue(labels().containsAll(List.of("0/2", "0/1")));
        ItemHandlerHelper.insertItem(handler(pos.relative(Direction.WEST)), new ItemStack(Items.STONE, 2), false);
        ItemHandlerHelper.insertItem(handler(pos.relative(Direction.WEST)), new ItemStack(Items.OAK_PLANKS), false);
        // Refilling the chest with one more tower's cost lets the last blank film be printed,
        // leaving two finished films and no blank.
        host.tick(25);
        assertEquals(2, printer.inventory().getStackInSlot(2).getCount());
        assertTrue(printer.inventory().getStackInSlot(1).isEmpty());
    }

    @Test
    void theScreenListsTheBudgetAgainstTheChestAndRefreshKeepsItCurrent() {
        // One stone against the two needed, and five planks against one needed.
        printer(pos, new ItemStack(Items.STONE), new ItemStack(Items.OAK_PLANKS, 5));
        open(pos);
        load(manuscript("tower"));
        // Before the printer is enabled there is nothing quoted yet.
        assertTrue(labels().contains("No materials needed yet"));
        toggle();
        host.tick(BUDGET_CHECK);
        List<String> labels = labels();
        // Stone (1/2) is listed before planks (1/1), following the blueprint's palette order.
        assertTrue(labels.indexOf("1/2") >= 0 && labels.indexOf("1/2") < labels.indexOf("1/1"), labels::toString);

        ItemHandlerHelper.insertItem(handler(pos.relative(Direction.WEST)), new ItemStack(Items.STONE), false);
        // A new stone in the chest does not show within two ticks, since the budget is only
        // re-asked each interval.
        host.tick(2);
        assertTrue(labels().contains("1/2"));
        // The refresh button asks at once, and one tick later the screen shows 2/2.
        assertTrue(host.click(button("Refresh the budget")));
        host.tick();
        assertTrue(labels().contains("2/2"));
    }

    @Test
    void aConfirmedRefundReturnsWhatWasPaidAndOneBlankFilm() {
        FilmPrinterBlockEntity printer = printer(pos, new ItemStack(Items.STONE, 2), new ItemStack(Items.OAK_PLANKS));
        open(pos);
        load(manuscript("tower"), film(2));
        // One enabled tick starts the film, which moves the printer into MANUFACTURING.
        toggle();
        host.tick();
        assertEquals(FilmPrinterPhase.MANUFACTURING, printer.phase());
        // Pausing first; the refund then needs its own confirm click.
        toggle();
        host.tick();
        assertTrue(host.click(button("Refund the current film")));
        assertTrue(host.click(button("Confirm")));
        host.tick(2);

        IItemHandler chest = handler(pos.relative(Direction.WEST));
        // The chest gets back the 2 stone and 1 planks that were paid, plus one blank film.
        assertEquals(List.of(2, 1, 1), List.of(count(chest, Items.STONE), count(chest, Items.OAK_PLANKS),
                count(chest, SableSchematicApiItems.FILM.get())));
        // After the refund the printer is idle, disabled and has no task.
        assertEquals(FilmPrinterPhase.IDLE, printer.phase());
        assertFalse(printer.enabled());
        assertEquals("No film in progress", printer.taskLine().getString());
    }

    @Test
    void aClipboardInItsSlotGetsTheBudgetAsAChecklist() {
        FilmPrinterBlockEntity printer = printer(pos, new ItemStack(Items.STONE), new ItemStack(Items.OAK_PLANKS, 5));
        open(pos);
        // The clipboard goes into its own slot through the same shift-click loading.
        load(manuscript("tower"), new ItemStack(AllItems.CLIPBOARD.get()));
        toggle();
        host.tick(2);
        assertTrue(host.click(button("Write the budget to the clipboard")));

        List<List<ClipboardEntry>> pages = printer.inventory().getStackInSlot(FilmPrinterBlockEntity.CLIPBOARD_SLOT)
                .get(AllDataComponents.CLIPBOARD_PAGES.get());
        // One entry per material as "name: have / need", in the same order as the budget.
        assertEquals(List.of("block.minecraft.stone: 1 / 2", "block.minecraft.oak_planks: 1 / 1"),
                pages.getFirst().stream().map(entry -> entry.text().getString()).toList());
        // An entry is checked only when the chest already covers it: stone 1 of 2 is not, planks 1
        // of 1 is.
        assertEquals(List.of(false, true), pages.getFirst().stream().map(ClipboardEntry::checked).toList());
    }

    @Test
    void pipesInsertManuscriptsAndBlankFilmAndTakeOnlyFinishedFilms() {
        FilmPrinterBlockEntity printer = printer(pos, new ItemStack(Items.STONE, 2), new ItemStack(Items.OAK_PLANKS));
        IItemHandler pipe = handler(pos);
        // The pipe side exposes 3 slots, one fewer than the screen.
        assertEquals(3, pipe.getSlots());
        assertTrue(ItemHandlerHelper.insertItem(pipe, manuscript("tower"), false).isEmpty());
        assertTrue(ItemHandlerHelper.insertItem(pipe, film(2), false).isEmpty());
        // The manuscript slot already holds one, so the second manuscript comes back whole as a
        // count of 1.
        assertEquals(1, ItemHandlerHelper.insertItem(pipe, manuscript("tower"), false).getCount());
        // Pipes cannot pull the manuscript or the blank films back out.
        assertTrue(pipe.extractItem(0, 1, false).isEmpty() && pipe.extractItem(1, 1, false).isEmpty());
        open(pos);
        toggle();
        // Enabling needs the screen open for the toggle button; three ticks at the default rate
        // print the three-block tower.
        host.tick(3);

        ItemStack made = pipe.extractItem(FilmPrinterBlockEntity.OUTPUT_FILM_SLOT, 1, false);
        assertTrue(FilmItem.state(made).isRecorded());
        // A finished film is refused when inserted back, and the output slot stays empty.
        assertEquals(1, ItemHandlerHelper.insertItem(pipe, made, false).getCount());
        assertTrue(printer.inventory().getStackInSlot(FilmPrinterBlockEntity.OUTPUT_FILM_SLOT).isEmpty());
    }

    @Test
    void aBrokenLoadedPrinterDropsItselfWithItsTaskAndIsBackPausedWherePlaced() {
        printer(pos, new ItemStack(Items.STONE, 2), new ItemStack(Items.OAK_PLANKS));
        open(pos);
        load(manuscript("tower"), film(2));
        toggle();
        host.tick();
        host.closeScreen();

        // Breaking a loaded printer drops one item, the printer itself, with its task in a
        // component instead of separate item drops.
        List<ItemStack> drops = host.breakBlock(pos);
        assertEquals(1, drops.size());
        assertEquals(List.of("Film Printer", "Task: tower", "State: MANUFACTURING", "Progress: 0 / 3"), tooltip(drops.getFirst()));
        assertTrue(drops.getFirst().has(SableSchematicApiDataComponents.FILM_PRINTER_PORTABLE_STATE.get()));

        BlockPos elsewhere = new BlockPos(pos.getX() + 5, 64, 0);
        // Placed five blocks east, still within this test's 16-block strip.
        place(SableSchematicApiItems.FILM_PRINTER.get(), elsewhere);
        FilmPrinterBlockEntity placed = (FilmPrinterBlockEntity) host.server.overworld().getBlockEntity(elsewhere);
        assertEquals(FilmPrinterPhase.MANUFACTURING, placed.phase());
        assertEquals("tower", placed.taskName());
        // The task, its phase, the blank film and the manuscript come back, but the printer starts
        // disabled and can still be refunded.
        assertFalse(placed.enabled());
        assertTrue(placed.canRequestRefund());
        assertEquals(1, placed.inventory().getStackInSlot(1).getCount());
        assertTrue(BlueprintManuscriptItem.state(placed.inventory().getStackInSlot(0)).isFilled());
        host.tick(5);
        // While disabled, five ticks do no work.
        assertEquals(0L, placed.completedWork());
    }

    @Test
    void costRulesDenyBlocksWithoutAnItemAndChargeTheItemsStoredInBlockData() throws IOException {
        // Fire has no item to pay with, so this blueprint cannot be costed.
        upload("campfire", blueprint(Blocks.STONE, Blocks.FIRE));
        CompoundTag chest = blueprint(Blocks.CHEST);
        CompoundTag stored = new CompoundTag();
        // Block-entity data that stores three oak planks in an Items list, linked to the chest
        // block through block_entity 0.
        stored.putString("id", "minecraft:oak_planks");
        stored.putInt("count", 3);
        ListTag items = new ListTag();
        items.add(stored);
        CompoundTag data = new CompoundTag();
        data.put("Items", items);
        ListTag blockEntities = new ListTag();
        blockEntities.add(data);
        CompoundTag subLevel = chest.getList("sub_levels", 10).getCompound(0);
        subLevel.put("block_entities", blockEntities);
        subLevel.getList("blocks", 10).getCompound(0).putInt("block_entity", 0);
        upload("crate", chest);

        printer(pos);
        open(pos);
        load(manuscript("campfire"));
        toggle();
        host.tick(BUDGET_CHECK);
        // The whole campfire is refused, with the reason shown in the "Next:" line.
        assertTrue(labels().contains("Next: campfire refused: A blueprint cost rule denied film printing."), () -> labels().toString());

        // A second printer four blocks east, whose own chest sits one block west of it.
        printer(new BlockPos(pos.getX() + 4, 64, 0));
        open(new BlockPos(pos.getX() + 4, 64, 0));
        load(manuscript("crate"));
        toggle();
        host.tick(BUDGET_CHECK);
        // The chest is charged as one chest item plus the three planks stored in its data.
        assertTrue(labels().containsAll(List.of("block.minecraft.chest", "0/1", "block.minecraft.oak_planks", "0/3")), () -> labels().toString());
    }

    /**
     * Its two components serve as the operation's type and stable key.
     */
    record Coat(ResourceLocation type, String stableKey) implements BlueprintPostProcessOperation {
    }

    @Test
    void postProcessOperationsOfAnAddonAreAdmittedAndChargedOrRefusedWithTheirReason() throws IOException {
        ResourceLocation coat = ResourceLocation.parse("example:coat");
        ResourceLocation forbidden = ResourceLocation.parse("example:forbidden");
        // The parser is keyed by the global_extra_data entry "example:paint". It makes one Coat
        // per count in coats, with stable keys alternating coat0, coat1, coat0, and with the
        // forbidden type when the sidecar asks for it.
        BlueprintPostProcessRegistry.registerParser(ResourceLocation.parse("example:paint"), (session, sidecar, blueprint) ->
                java.util.stream.IntStream.range(0, sidecar.getInt("coats"))
                        .mapToObj(i -> new Coat(sidecar.getBoolean("forbidden") ? forbidden : coat, "coat" + i % 2)).toList());
        BlueprintPostProcessRegistry.registerMapper(coat, (operation, context) -> new AdmissionResult(true, null));
        BlueprintPostProcessRegistry.registerMapper(forbidden, (operation, context) -> new AdmissionResult(false, Component.literal("No paint here")));
        // Each coat costs one honey bottle; forbidden coats get no cost entry, since their mapper
        // refuses them.
        BlueprintPostProcessRegistry.registerCost(coat, (operation, context) -> CostQuote.of(List.of(
                new CostLine(coat, new ItemStack(Items.HONEY_BOTTLE), Component.literal("Paint")))));
        // Both blueprints are a single stone block with three coats, differing only in the
        // forbidden flag.
        for (String name : List.of("painted", "forbidden")) {
            CompoundTag root = blueprint(Blocks.STONE);
            CompoundTag paint = new CompoundTag();
            paint.putInt("coats", 3);
            paint.putBoolean("forbidden", name.equals("forbidden"));
            CompoundTag extra = new CompoundTag();
            extra.put("example:paint", paint);
            root.put("global_extra_data", extra);
            upload(name, root);
        }

        printer(pos);
        open(pos);
        load(manuscript("painted"));
        toggle();
        host.tick(BUDGET_CHECK);
        // Stone reads 0/1, and honey reads 0/2 for three coats, which matches the two distinct
        // stable keys rather than the three operations.
        assertTrue(labels().containsAll(List.of("0/1", "item.minecraft.honey_bottle", "0/2")), () -> labels().toString());

        BlockPos other = new BlockPos(pos.getX() + 4, 64, 0);
        printer(other);
        open(other);
        load(manuscript("forbidden"));
        toggle();
        host.tick(BUDGET_CHECK);
        // A refusal from a mapper shows its own reason text in the "Next:" line.
        assertTrue(labels().contains("Next: forbidden refused: No paint here"), () -> labels().toString());
    }
}
