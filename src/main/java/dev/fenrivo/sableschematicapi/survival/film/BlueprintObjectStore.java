/*
 * Stores compressed blueprint NBT files in an objects folder under the world's blueprint root,
 * each named by the lowercase hex SHA-256 of its bytes with a .nbt suffix. Each read, store and
 * public verify re-checks the file: its hash must equal its name, its root must have no preview
 * compound, and it must load as a Sable blueprint. storeIfAbsent writes to a temporary file and
 * moves it into place, so the named file only appears once its bytes are complete.
 */
package dev.fenrivo.sableschematicapi.survival.film;

import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

/** Filesystem layout and exact reads/writes for immutable blueprint objects. */
public final class BlueprintObjectStore {

    private static final String OBJECTS = "objects";
    private static final String EXTENSION = ".nbt";

    private BlueprintObjectStore() {
    }

    public static Path directory(final MinecraftServer server) {
        return BlueprintWorldStore.root(server).resolve(OBJECTS);
    }

    public static Path path(final MinecraftServer server, final String sha256) throws IOException {
        // Exactly 64 lowercase hex characters are accepted, so uppercase digests fail here;
        // FilmState lowercases its hash before it reaches this check.
        if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) {
            throw new IOException("Invalid blueprint object SHA-256.");
        }
        final Path root = directory(server).toAbsolutePath().normalize();
        final Path resolved = root.resolve(sha256 + EXTENSION).normalize();
        // Paths that resolve outside the objects folder are rejected.
        if (!resolved.startsWith(root)) {
            throw new IOException("Blueprint object path escapes its directory.");
        }
        return resolved;
    }

    /**
     * An invalid hash gives false instead of an exception, and a file at the right path counts as
     * present even if its contents would fail verification.
     */
    public static boolean exists(final MinecraftServer server, final String sha256) {
        try {
            return Files.isRegularFile(path(server, sha256));
        } catch (final IOException exception) {
            return false;
        }
    }

    /**
     * The file is hashed and parsed by verify first, then its bytes are read and returned.
     */
    public static byte[] read(final MinecraftServer server, final String sha256) throws IOException {
        final Path path = path(server, sha256);
        if (!Files.isRegularFile(path)) {
            throw new IOException("Recorded blueprint object is missing.");
        }
        verify(path, sha256);
        return Files.readAllBytes(path);
    }

    static void storeIfAbsent(
            final MinecraftServer server,
            final String sha256,
            final byte[] compressed
    ) throws IOException {
        final Path target = path(server, sha256);
        // An existing object is re-checked, not overwritten; a damaged file at this name makes the
        // store fail and stays as it is.
        if (Files.isRegularFile(target)) {
            verify(target, sha256);
            return;
        }
        Files.createDirectories(target.getParent());
        // The temporary file sits in the target folder, so the move is a rename on one filesystem
        // and can be atomic.
        final Path temporary = Files.createTempFile(target.getParent(), ".freeze-", ".part");
        try {
            // Only TRUNCATE_EXISTING is given, without CREATE, which works because createTempFile
            // has already made the empty file.
            Files.write(temporary, compressed, StandardOpenOption.TRUNCATE_EXISTING);
            try {
                // Two stores of the same hash write identical bytes, so whichever move lands first
                // gives the same object.
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (final AtomicMoveNotSupportedException exception) {
                try {
                    Files.move(temporary, target);
                } catch (final FileAlreadyExistsException ignored) {
                    // Another freeze stored the same content-addressed object.
                }
            } catch (final FileAlreadyExistsException ignored) {
                // Another freeze stored the same content-addressed object.
            }
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes it
            // when writing or moving failed.
            Files.deleteIfExists(temporary);
        }
        // The final file is verified even when another store put it there.
        verify(target, sha256);
    }

    public static void verify(final MinecraftServer server, final String sha256) throws IOException {
        verify(path(server, sha256), sha256);
    }

    private static void verify(final Path path, final String expectedSha256) throws IOException {
        if (!expectedSha256.equals(BlueprintWorldStore.sha256(path))) {
            throw new IOException("Recorded blueprint object hash does not match its address.");
        }
        final CompoundTag root = BlueprintWorldStore.readRoot(path);
        // Stored objects must have had their preview stripped.
        if (root.contains("preview", Tag.TAG_COMPOUND)) {
            throw new IOException("Recorded blueprint object unexpectedly contains preview data.");
        }
        try {
            // The loaded blueprint is discarded; loading only proves the tag is a valid blueprint,
            // and any runtime failure becomes an IOException.
            SableBlueprint.loadWithDiagnostics(root);
        } catch (final RuntimeException exception) {
            throw new IOException("Recorded blueprint object is not a valid Sable blueprint.", exception);
        }
    }
}
