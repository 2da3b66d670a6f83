/*
 * Turns a manuscript into a film record: freeze reads the uploaded blueprint file, drops its
 * preview, writes the manuscript's rotation into the root tag, compresses it and stores the bytes
 * in BlueprintObjectStore under their SHA-256. The returned FilmState carries that hash, the
 * rotation and a snapshot of name, author, owner and summary. resolve goes the other way, reading
 * and verifying the stored bytes for a recorded state. Because the rotation is written before
 * hashing, one blueprint frozen at two rotations gives two distinct objects.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintDocument;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

/** Freezes a manuscript into a content-addressed object and film stack. */
public final class FilmBlueprintFreezer {

    /**
     * Root tag key under which the frozen rotation in degrees is saved inside the stored object.
     */
    private static final String FROZEN_ROTATION = "sable_schematic_api_film_rotation";

    private FilmBlueprintFreezer() {
    }

    public static FrozenBlueprint freeze(
            final MinecraftServer server,
            final BlueprintManuscriptState manuscript
    ) throws IOException {
        if (manuscript == null || manuscript.alias().isEmpty()) {
            throw new IOException("Cannot record film from an empty manuscript.");
        }
        final BlueprintAlias alias = manuscript.alias().orElseThrow();
        final Path source = BlueprintWorldStore.uploadPath(
                server,
                alias.ownerId(),
                alias.blueprintName());
        // The source file is read twice: inspect supplies author and summary for the snapshot, and
        // readRoot gives the tag that is stored.
        final BlueprintDocument document = BlueprintWorldStore.inspect(source);
        final CompoundTag root = BlueprintWorldStore.readRoot(source);
        // Removing the preview is required, since the object store rejects any object whose root
        // has a preview compound.
        root.remove("preview");
        root.putInt(FROZEN_ROTATION, manuscript.rotation().degrees());
        final byte[] compressed;
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            NbtIo.writeCompressed(root, output);
            compressed = output.toByteArray();
        }
        // The address is the digest of exactly the compressed bytes stored, which is what the
        // store recomputes from the file when verifying.
        final String objectSha256 = BlueprintPayloads.hashString(
                BlueprintPayloads.sha256(compressed));
        BlueprintObjectStore.storeIfAbsent(server, objectSha256, compressed);
        final FilmSnapshot snapshot = new FilmSnapshot(
                alias.blueprintName(),
                document.author(),
                alias.ownerId(),
                alias.ownerName(),
                document.summary());
        final FilmState state = FilmState.recorded(
                objectSha256,
                manuscript.rotation(),
                snapshot);
        // The compressed size is returned alongside the state so callers can report or limit it.
        return new FrozenBlueprint(state, compressed.length);
    }

    public static ResolvedFilmBlueprint resolve(
            final MinecraftServer server,
            final FilmState state
    ) throws IOException {
        if (state == null || !state.isRecorded()) {
            throw new IOException("Film is not recorded.");
        }
        // orElseThrow cannot fail here, since isRecorded has just confirmed the hash is present.
        final String sha256 = state.objectSha256().orElseThrow();
        final byte[] compressed = BlueprintObjectStore.read(server, sha256);
        return new ResolvedFilmBlueprint(state, compressed);
    }

    public record FrozenBlueprint(FilmState filmState, int compressedBytes) {

        /**
         * Each call builds a new single film stack carrying this state.
         */
        public ItemStack createFilmStack() {
            final ItemStack stack = new ItemStack(SableSchematicApiItems.FILM.get());
            FilmItem.setState(stack, this.filmState);
            return stack;
        }
    }

    public record ResolvedFilmBlueprint(FilmState filmState, byte[] compressedBlueprint) {

        /**
         * The array is cloned on construction and again on each access, so the record never shares
         * its bytes with callers.
         */
        public ResolvedFilmBlueprint {
            compressedBlueprint = compressedBlueprint.clone();
        }

        @Override
        public byte[] compressedBlueprint() {
            return this.compressedBlueprint.clone();
        }
    }
}
