package dev.fenrivo.sableschematicapi.survival.manuscript;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The world's store of uploaded blueprint files, one gzip NBT file per owner and name.
 *
 * <pre>
 * &lt;world&gt;/sable_schematic_api/blueprints
 *   uploads/&lt;owner uuid&gt;/&lt;name&gt;.nbt    committed uploads
 *   staging/&lt;player uuid&gt;/&lt;transfer&gt;.part unfinished uploads
 *   objects/                             frozen film objects (BlueprintObjectStore)
 * </pre>
 *
 * A blueprint file's root may carry {@code author} and {@code description} strings and a
 * {@code preview} compound beside the blueprint itself.
 */
public final class BlueprintWorldStore {
    private static final String EXTENSION = ".nbt";

    private BlueprintWorldStore() {
    }

    public static Path root(final MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(SableSchematicApi.MOD_ID).resolve("blueprints");
    }

    /** The resolved path must stay inside the owner's upload directory. */
    public static Path uploadPath(final MinecraftServer server, final UUID ownerId, final String name) throws IOException {
        final Path directory = root(server).resolve("uploads").resolve(ownerId.toString()).toAbsolutePath().normalize();
        // normalize() folds "." and ".." segments before the check, e.g. "../x" resolves beside
        // the directory, not in it.
        final Path resolved = directory.resolve(name + EXTENSION).normalize();
        // Any name that leaves the directory makes the parent differ. That covers "a/b", "../x" or
        // an absolute path, and it throws. This check takes a raw string, so it does not depend on
        // BlueprintAlias.
        if (!resolved.getParent().equals(directory)) {
            throw new IOException("Blueprint name escapes its directory.");
        }
        return resolved;
    }

    /** The stored file's hash, or an empty string when nothing is stored under the alias. */
    public static String currentSha256(final MinecraftServer server, final BlueprintAlias alias) throws IOException {
        final Path path = uploadPath(server, alias.ownerId(), alias.blueprintName());
        // Only a regular file counts; a directory of that name reads as nothing stored.
        return Files.isRegularFile(path) ? sha256(path) : "";
    }

    /** Creates an empty staging file, which uploads then append to. */
    public static Path newStagingPath(final MinecraftServer server, final UUID playerId, final UUID transferId) throws IOException {
        final Path path = root(server).resolve("staging").resolve(playerId.toString()).resolve(transferId + ".part");
        // The player's staging directory is created on their first upload.
        Files.createDirectories(path.getParent());
        // createFile throws FileAlreadyExistsException if the part exists, so a reused transfer id
        // never appends to an older part.
        return Files.createFile(path);
    }

    public static String sha256(final Path path) throws IOException {
        return BlueprintPayloads.hashString(BlueprintPayloads.sha256(Files.readAllBytes(path)));
    }

    public static CompoundTag readRoot(final Path path) throws IOException {
        return NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
    }

    /** Reads and checks one file; anything that is not a readable blueprint throws IOException. */
    public static BlueprintDocument inspect(final Path path) throws IOException {
        // The bytes are read once, so the hash and the parsed content come from the same read.
        final byte[] bytes = Files.readAllBytes(path);
        try {
            final CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.unlimitedHeap());
            final SableBlueprint blueprint = SableBlueprint.loadWithDiagnostics(root).blueprint();
            // A missing preview, or one that is not a compound, gives null rather than an error.
            final SableBlueprintPreview preview = root.contains("preview", Tag.TAG_COMPOUND)
                    ? SableBlueprintPreview.load(root.getCompound("preview"))
                    : null;
            return new BlueprintDocument(
                    BlueprintPayloads.hashString(BlueprintPayloads.sha256(bytes)),
                    root.getString("author"),
                    root.getString("description"),
                    BlueprintSummary.of(blueprint),
                    preview);
        } catch (final RuntimeException exception) {
            // Load errors surface as runtime exceptions; wrapping them keeps the single
            // IOException contract. An IOException from decompression passes through unwrapped.
            throw new IOException("Not a valid Sable blueprint.", exception);
        }
    }

    public static BlueprintDocument inspect(final MinecraftServer server, final BlueprintAlias alias) throws IOException {
        final Path path = uploadPath(server, alias.ownerId(), alias.blueprintName());
        // NoSuchFileException is still an IOException, but it lets callers tell a missing
        // blueprint from an unreadable one.
        if (!Files.isRegularFile(path)) {
            throw new NoSuchFileException(path.toString());
        }
        return inspect(path);
    }

    /** Never throws; deleting a staging file that is already gone does nothing. */
    public static void deleteStaging(final Path staging) {
        try {
            Files.deleteIfExists(staging);
        } catch (final IOException exception) {
            SableSchematicApi.LOGGER.warn("Could not delete blueprint staging file {}", staging, exception);
        }
    }

    /** Moves a finished upload over the alias's file, atomically where the file system can. */
    public static void commit(final Path staging, final MinecraftServer server, final BlueprintAlias alias) throws IOException {
        final Path target = uploadPath(server, alias.ownerId(), alias.blueprintName());
        // The owner's upload directory is created on their first commit.
        Files.createDirectories(target.getParent());
        try {
            // With ATOMIC_MOVE the target is replaced in one step.
            Files.move(staging, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (final AtomicMoveNotSupportedException exception) {
            // This is a plain move for file systems that refuse atomic moves. It still replaces
            // the target, and the staging file is gone afterwards.
            Files.move(staging, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
