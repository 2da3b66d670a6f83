/*
 * Plays the blueprint manuscript through the host with three folders: the client's local blueprint
 * folder, the server's per-player uploads folder and the server's staging folder for uploads in
 * transit. Each test logs in a new player, empties the local and uploads folders, and gives a
 * manuscript that is held in hotbar slot 0. Helpers write blueprint NBT files with optional
 * previews whose views are distinct colours, find buttons by tooltip, and recover the colour of
 * every preview drawn in a frame, so what the screen shows can be checked against the files. The
 * tests cover listing, editing, uploading in chunks, overwrite prompts, rotation, discarding and
 * every way a session ends.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.network.ManuscriptControlPayload;
import dev.fenrivo.sableschematicapi.survival.camera.CameraConfig;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryGrid;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ManuscriptClientSession;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.RemoteBlueprintPreviewCache;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import host.Host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The manuscript as the host loads it, played with blueprint files in the player's local folder. */
class BlueprintManuscriptTest {
    /**
     * Opaque ARGB bases; view number n of a preview is the base plus n, so a drawn colour tells
     * which view is showing.
     */
    private static final int RED = 0xFFC00000;
    private static final int BLUE = 0xFF0000C0;
    private Host host;
    private Path local;
    private Path uploads;
    /**
     * Staging is never emptied here, so the checks that it holds no files also cover uploads left
     * by earlier tests.
     */
    private Path staging;

    @BeforeEach
    void newPlayerWithEmptyManuscript() throws IOException {
        host = Host.get();
        if (host.player != null) {
            host.logout();
        }
        host.login();
        local = host.client.gameDirectory.toPath().resolve("sable_schematic_api/blueprints");
        uploads = BlueprintWorldStore.root(host.server).resolve("uploads").resolve(Host.PLAYER_ID.toString());
        staging = BlueprintWorldStore.root(host.server).resolve("staging");
        for (Path folder : List.of(local, uploads)) {
            delete(folder);
            Files.createDirectories(folder);
        }
        giveManuscript();
    }

    /**
     * Closing and ticking lets the server hear that the session ended before the next test logs
     * in.
     */
    @AfterEach
    void closeScreen() {
        host.closeScreen();
        host.tick();
    }

    private void giveManuscript() {
        host.give(new ItemStack(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get()));
        host.tick();
    }

    /**
     * Reverse order visits files before the folders that hold them, so each folder is empty when
     * it is deleted.
     */
    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    /** A blueprint file of one sub-level with a row of stone blocks, and a preview whose views are shades of a colour. */
    private static Path blueprint(Path folder, String name, int blocks, int previewColor) throws IOException {
        CompoundTag subLevel = new CompoundTag();
        subLevel.putUUID("id", UUID.randomUUID());
        CompoundTag stone = new CompoundTag();
        stone.putString("Name", "minecraft:stone");
        ListTag palette = new ListTag();
        palette.add(stone);
        subLevel.put("palette", palette);
        ListTag list = new ListTag();
        for (int x = 0; x < blocks; x++) {
            CompoundTag block = new CompoundTag();
            block.putInt("palette", 0);
            block.putIntArray("pos", new int[]{x, 0, 0});
            list.add(block);
        }
        subLevel.put("blocks", list);
        ListTag subLevels = new ListTag();
        subLevels.add(subLevel);
        CompoundTag root = new CompoundTag();
        root.put("sub_levels", subLevels);
        root.putString("author", "Ada");
        root.putString("description", "A raft");
        // A colour of 0 writes no preview at all, so such a file draws nothing in the grid.
        if (previewColor != 0) {
            Map<SableBlueprintPreview.View, int[]> pixels = new EnumMap<>(SableBlueprintPreview.View.class);
            for (SableBlueprintPreview.View view : SableBlueprintPreview.View.values()) {
                // Every pixel of view n is previewColor + n, so RED for view 0 and RED + 3 for
                // view 3.
                int[] image = new int[4];
                Arrays.fill(image, previewColor + view.ordinal());
                pixels.put(view, image);
            }
            root.put("preview", new SableBlueprintPreview(2, pixels).save());
        }
        Path file = folder.resolve(name + ".nbt");
        NbtIo.writeCompressed(root, file);
        return file;
    }

    /** Incompressible bytes beside the blueprint make the file that much longer. */
    private static Path padded(Path file, int bytes) throws IOException {
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        byte[] padding = new byte[bytes];
        // Fixed-seed random bytes do not compress, so the file grows by about the padding size,
        // and it is the same on every run.
        new Random(1).nextBytes(padding);
        root.putByteArray("padding", padding);
        NbtIo.writeCompressed(root, file);
        return file;
    }

    private void open() {
        // A plain use, not a sneaking one, opens the manuscript; four ticks let the request go out
        // and the answer come back.
        host.useItem(InteractionHand.MAIN_HAND, false);
        host.tick(4);
    }

    /** The manuscript holds a stored raft of three blocks. */
    private void fillWithRaft() throws IOException {
        // The raft is put straight into the uploads folder and the held stack is set to point at
        // it, so no upload runs.
        blueprint(uploads, "raft", 3, BLUE);
        BlueprintManuscriptItem.setState(host.player.getMainHandItem(),
                BlueprintManuscriptState.filled(new BlueprintAlias(Host.PLAYER_ID, "Dev", "raft")));
        host.tick();
    }

    private BlueprintManuscriptState manuscript() {
        return BlueprintManuscriptItem.state(host.player.getMainHandItem());
    }

    private Button button(String tooltip) {
        // Only shown buttons count, and the result is null when none matches, which is what the
        // checks for a hidden button rely on.
        return host.find(Button.class, button -> button.isShown()
                && button.getStyle().getTooltips().stream().anyMatch(line -> tooltip.equals(line.getString())));
    }

    private void click(String tooltip) {
        assertTrue(host.click(button(tooltip)));
        host.tick(4);
    }

    private UIElement tile(String name) {
        return host.find(Label.class, label -> name.equals(label.getText().getString())).getParent();
    }

    private List<String> shownLabels() {
        return host.element(UIElement.class, 0).findAll(Label.class).stream()
                .filter(UIElement::isShown).map(label -> label.getText().getString()).toList();
    }

    private String lastMessage() {
        return host.client.player.messages.getLast().getString();
    }

    /** The colour (ARGB) of each preview drawn in one frame, in drawing order. */
    private List<Integer> drawnPreviews() {
        // getPixelRGBA gives ABGR, so red and blue are swapped back: for BLUE 0xFF0000C0 it
        // returns 0xFFC00000; masking keeps 0xFF000000, the low byte 0x00 moves up and 0xC0 comes
        // down, giving 0xFF0000C0 again.
        return host.renderFrame().drawnTextures.stream().map(location -> {
            int abgr = host.client.getTextureManager().getTexture(location).getPixels().getPixelRGBA(0, 0);
            return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF;
        }).toList();
    }

    private long staged() throws IOException {
        // A staging folder that does not exist counts as no files.
        try (Stream<Path> files = Files.exists(staging) ? Files.walk(staging) : Stream.empty()) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    @Test
    void usingTheManuscriptBeginsASessionAndOpensItsScreenAndLogoutResetsTheClientSession() throws IOException {
        open();
        assertInstanceOf(ModularUIScreen.class, host.client.screen);
        assertEquals("sable_blueprint_manuscript_root", host.element(UIElement.class, 0).getId());
        assertFalse(ManuscriptClientSession.state().filled());

        // The server checks the held item: one put away before the server hears of the use opens nothing.
        host.closeScreen();
        host.useItem(InteractionHand.MAIN_HAND, false);
        // The slot changes before the tick that sends the use, so the server sees another item in
        // hand.
        host.selectHotbar(1);
        host.tick();
        assertNull(host.client.screen);
        assertEquals("Could not open the blueprint manuscript.", lastMessage());

        host.selectHotbar(0);
        fillWithRaft();
        open();
        assertTrue(ManuscriptClientSession.state().filled());
        host.logout();
        // Logout clears the client's copy of the manuscript state.
        assertFalse(ManuscriptClientSession.state().filled());
    }

    @Test
    void anEmptyManuscriptListsTheLocalFilesWithTheirPreviewsAndFollowsTheFolder() throws IOException {
        blueprint(local, "beta", 1, 0);
        blueprint(local, "alpha", 1, RED);
        open();
        BlueprintLibraryGrid<?> grid = host.element(BlueprintLibraryGrid.class, 0);
        // Listed by name, so alpha comes before beta even though beta was written first.
        assertEquals(List.of("alpha", "beta"), grid.findAll(Label.class).stream().map(label -> label.getText().getString()).toList());
        // Only alpha has a preview, so one colour is drawn.
        assertEquals(List.of(RED), drawnPreviews());

        blueprint(local, "gamma", 1, BLUE);
        // Ten ticks give the grid time to notice the new file without reopening the screen.
        host.tick(10);
        assertEquals(List.of("alpha", "beta", "gamma"), grid.findAll(Label.class).stream().map(label -> label.getText().getString()).toList());
        assertEquals(List.of(RED, BLUE), drawnPreviews());
        host.click(tile("gamma"));
        assertTrue(shownLabels().contains("Selected: gamma"));
    }

    @Test
    void theDetailsDialogRenamesSetsAuthorAndDescriptionAndTurnsThePreview() throws IOException {
        blueprint(local, "alpha", 1, RED);
        blueprint(local, "beta", 1, 0);
        open();
        // The click with 1 opens the details dialog for alpha, whose fields hold the name and
        // author read from the file.
        host.click(tile("alpha"), 1);
        TextField name = host.find(TextField.class, field -> field.getId().endsWith("_name"));
        assertEquals("alpha", name.getText());
        assertEquals("Ada", host.find(TextField.class, field -> field.getId().endsWith("_author")).getText());
        host.type(name, "beta");
        host.type(host.find(TextField.class, field -> field.getId().endsWith("_author")), "Bea");
        host.type(host.element(TextArea.class, 0), "Two\nlines");
        click("Save and close");
        // The first save onto an existing name only warns and leaves alpha in place.
        assertTrue(shownLabels().contains("Name exists; close again to overwrite."));
        assertTrue(Files.exists(local.resolve("alpha.nbt")));

        click("Save and close");
        host.tick(10);
        // The second save overwrites beta with alpha's blueprint under the new author and
        // description, so alpha's file is gone.
        assertFalse(Files.exists(local.resolve("alpha.nbt")));
        CompoundTag root = NbtIo.readCompressed(local.resolve("beta.nbt"), NbtAccounter.unlimitedHeap());
        assertEquals("Bea", root.getString("author"));
        assertEquals("Two\nlines", root.getString("description"));
        // Only the renamed file is left, and it carries alpha's red preview.
        assertEquals(List.of(RED), drawnPreviews());

        // The dialog's arrows turn its preview and the grid's by a quarter, wrapping past the first view.
        host.click(tile("beta"), 1);
        click("Next preview angle");
        assertEquals(List.of(RED + 1, RED + 1), drawnPreviews());
        click("Previous preview angle");
        click("Previous preview angle");
        // Next moves view 0 to 1; Previous twice goes 1 to 0, then wraps to 3.
        assertEquals(List.of(RED + 3, RED + 3), drawnPreviews());
    }

    @Test
    void uploadStoresTheSelectedFileInChunksAndFillsTheManuscript() throws Exception {
        // Three chunks long.
        Path file = padded(blueprint(local, "alpha", 2, RED), 600_000);
        // Three bytes that are not NBT, listed beside alpha so they can be picked.
        Files.write(local.resolve("junk.nbt"), new byte[]{1, 2, 3});
        open();
        host.click(tile("alpha"));
        // An overwrite confirmed while the chunks are still on their way commits nothing.
        assertTrue(host.click(button("Upload to this manuscript")));
        host.tick();
        // The client session's token is static and private, so it is read by reflection to build a
        // control message by hand.
        Field token = ManuscriptClientSession.class.getDeclaredField("token");
        token.setAccessible(true);
        CompoundTag confirm = new CompoundTag();
        try (Stream<Path> files = Files.list(staging.resolve(Host.PLAYER_ID.toString()))) {
            // The transfer id is taken from the name of the one .part file the server has staged
            // for this player.
            confirm.putUUID("transfer_id", UUID.fromString(files.findFirst().orElseThrow().getFileName().toString().replace(".part", "")));
        }
        confirm.putString("expected_target_sha256", "");
        ManuscriptServerSessions.handleControl(host.player,
                new ManuscriptControlPayload("confirm_overwrite", (UUID) token.get(null), "", confirm));
        // The confirmation arrives before the chunks, and the manuscript stays empty.
        assertFalse(manuscript().isFilled());
        host.tick(4);
        // After four ticks the chunks have arrived, so the upload completes and the manuscript
        // points at the stored alpha.
        assertEquals(Optional.of(new BlueprintAlias(Host.PLAYER_ID, "Dev", "alpha")), manuscript().alias());
        Path stored = uploads.resolve("alpha.nbt");
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(stored));
        assertTrue(shownLabels().contains("Name: alpha"));

        // The same file on a second manuscript fills it without storing it again.
        host.closeScreen();
        // Setting the stored file's time to zero shows whether the second upload writes it again;
        // the time is still zero afterwards.
        Files.setLastModifiedTime(stored, FileTime.fromMillis(0));
        host.selectHotbar(1);
        giveManuscript();
        open();
        host.click(tile("alpha"));
        click("Upload to this manuscript");
        assertTrue(manuscript().isFilled());
        assertEquals(FileTime.fromMillis(0), Files.getLastModifiedTime(stored));

        // A file that is not a blueprint is refused and nothing of it stays.
        host.closeScreen();
        host.selectHotbar(2);
        giveManuscript();
        open();
        host.click(tile("junk"));
        click("Upload to this manuscript");
        // Refused with blueprint_invalid, leaving nothing staged and nothing in uploads.
        assertEquals("Blueprint manuscript: blueprint_invalid", lastMessage());
        assertFalse(manuscript().isFilled());
        assertEquals(0, staged());
        assertFalse(Files.exists(uploads.resolve("junk.nbt")));
    }

    @Test
    void uploadsOverTheConfiguredSizeAreRefused() throws IOException {
        padded(blueprint(local, "alpha", 1, 0), 2_000);
        // 1024 bytes is under the padded file's size; the finally block sets 16 MiB back even if a
        // step throws, because the config value outlives this test.
        CameraConfig.MAX_MANUSCRIPT_UPLOAD_BYTES.set(1024);
        try {
            open();
            host.click(tile("alpha"));
            click("Upload to this manuscript");
        } finally {
            CameraConfig.MAX_MANUSCRIPT_UPLOAD_BYTES.set(16 * 1024 * 1024);
        }
        assertEquals("Blueprint manuscript: upload_invalid", lastMessage());
        assertFalse(manuscript().isFilled());
    }

    @Test
    void uploadingOverADifferentStoredCopyAsksFirstThenCancelsOrReplaces() throws IOException {
        Path file = blueprint(local, "alpha", 1, 0);
        // The stored copy has two blocks and the local file one, so the two differ and the upload
        // asks before replacing.
        byte[] old = Files.readAllBytes(blueprint(uploads, "alpha", 2, 0));
        open();
        host.click(tile("alpha"));
        click("Upload to this manuscript");
        assertTrue(shownLabels().contains("Overwrite the server blueprint?"));
        click("Cancel");
        assertNull(button("Overwrite"));
        assertFalse(manuscript().isFilled());
        assertArrayEquals(old, Files.readAllBytes(uploads.resolve("alpha.nbt")));
        // Cancelling keeps the old bytes and leaves nothing staged.
        assertEquals(0, staged());

        click("Upload to this manuscript");
        click("Overwrite");
        assertTrue(manuscript().isFilled());
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(uploads.resolve("alpha.nbt")));
    }

    @Test
    void aFilledManuscriptShowsItsDetailsAndALaterLookComesFromTheCache() throws IOException {
        fillWithRaft();
        open();
        // Only shown labels, in screen order, read from the raft file: three blocks, one sub-level
        // and its author and description.
        assertEquals(List.of("Name: raft", "Author: Ada", "Owner: Dev", "Rotation: 0°", "Blocks: 3", "Sub-levels: 1",
                "Entities: 0", "A raft"), shownLabels());
        assertEquals(List.of(BLUE), drawnPreviews());
        RemoteBlueprintPreviewCache.Entry details = ManuscriptClientSession.details();

        host.closeScreen();
        open();
        // The same cache entry object comes back, so the second look did not fetch the details
        // again.
        assertSame(details, ManuscriptClientSession.details());
        assertTrue(shownLabels().contains("Author: Ada"));
    }

    @Test
    void rotatingTurnsTheManuscriptAndItsPreviewByQuarters() throws IOException {
        fillWithRaft();
        open();
        click("Rotate right");
        assertEquals(QuarterTurn.DEG_90, manuscript().rotation());
        assertTrue(shownLabels().contains("Rotation: 90°"));
        click("Rotate left");
        // Right then left twice goes 0 to 90, back to 0, then wraps to 270.
        click("Rotate left");
        assertEquals(QuarterTurn.DEG_270, manuscript().rotation());
        assertTrue(shownLabels().contains("Rotation: 270°"));
        // Rotation 270 shows preview view 3, which is BLUE + 3.
        assertEquals(List.of(BLUE + 3), drawnPreviews());
    }

    @Test
    void discardingAfterConfirmationEmptiesTheManuscript() throws IOException {
        fillWithRaft();
        open();
        // The confirming Discard button is hidden until the first click asks for it.
        assertNull(button("Discard"));
        click("Discard manuscript reference");
        click("Discard");
        assertFalse(manuscript().isFilled());
        // An emptied manuscript shows the file grid again.
        assertNotNull(host.find(BlueprintLibraryGrid.class, grid -> true));
    }

    @Test
    void theSessionEndsOnCloseIdleDeathLogoutAndStopAndALaterRequestIsAnswered() throws IOException {
        blueprint(local, "alpha", 1, RED);
        // Closing the screen while an upload is asked for: the server drops the staged upload before any chunk comes.
        open();
        ResourceLocation texture = host.renderFrame().drawnTextures.getFirst();
        host.click(tile("alpha"));
        host.click(button("Upload to this manuscript"));
        host.closeScreen();
        host.tick(4);
        assertEquals(0, staged());
        // The preview texture drawn in the screen is released once the screen closes.
        assertNull(host.client.getTextureManager().getTexture(texture));

        // Two minutes idle.
        open();
        host.click(tile("alpha"));
        // At 20 ticks a second two minutes is 2,400 ticks, so 2,401 ticks is just past the limit.
        host.tick(2_401);
        click("Upload to this manuscript");
        assertEquals("Blueprint manuscript: session_invalid", lastMessage());

        // An upload staged on the server while its chunks are on their way is deleted when the session ends.
        for (Runnable end : List.<Runnable>of(host::die, host::logout, host::stopServer)) {
            host.closeScreen();
            // Logout and server stop leave no player; after a stop Host.get() is called, otherwise
            // the player logs in again, and either way a new manuscript is given.
            if (host.player == null) {
                if (host.server == null) {
                    Host.get();
                } else {
                    host.login();
                }
                giveManuscript();
            }
            open();
            host.click(tile("alpha"));
            host.click(button("Upload to this manuscript"));
            host.tick();
            // One tick after the request the server has staged one file for the upload.
            assertEquals(1, staged());
            end.run();
            assertEquals(0, staged());
        }
        // None of these uploads finished, so no copy of alpha was stored.
        assertFalse(Files.exists(uploads.resolve("alpha.nbt")));
    }
}
