package dev.fenrivo.sableschematicapi.tool.client.storage;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

/**
 * The client's local blueprint library: one gzip NBT blueprint file per name in
 * {@code <game directory>/sable_schematic_api/blueprints}, named {@code <name>.nbt}.
 */
public final class BlueprintToolLocalFiles {
    private static final String EXTENSION = ".nbt";

    private BlueprintToolLocalFiles() {
    }

    private static Path directory() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(SableSchematicApi.MOD_ID).resolve("blueprints");
    }

    /** The blueprint files of the folder, sorted by name; the folder is created when missing. */
    public static List<Entry> list() throws IOException {
        // createDirectories also succeeds when the folder exists, and returns it.
        final Path directory = Files.createDirectories(directory());
        try (Stream<Path> files = Files.list(directory)) {
            // Subfolders and other extensions are skipped. The sort is by String order, so it is
            // case-sensitive: "Zeta" comes before "alpha".
            return files.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(EXTENSION))
                    .map(path -> new Entry(nameOf(path), path))
                    .sorted(Comparator.comparing(Entry::name))
                    .toList();
        }
    }

    /** The file's bytes as stored, still compressed. */
    public static byte[] read(final Entry entry) throws IOException {
        return Files.readAllBytes(entry.path());
    }

    /**
     * Moves the file to the new name. An existing file of that name is replaced only when
     * overwrite is set; otherwise this throws FileAlreadyExistsException.
     */
    public static Entry rename(final Entry entry, final String name, final boolean overwrite) throws IOException {
        // The target stays in the same folder, with the extension appended to the given name.
        final Path target = entry.path().resolveSibling(name + EXTENSION);
        if (overwrite) {
            Files.move(entry.path(), target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.move(entry.path(), target);
        }
        // The new Entry is a new cache key; the old one's cached preview stays until invalidated.
        return new Entry(name, target);
    }

    private static String nameOf(final Path path) {
        final String file = path.getFileName().toString();
        // Strips the extension, e.g. "tower.nbt" gives "tower". It is only called for names ending
        // in ".nbt", so the length never goes negative.
        return file.substring(0, file.length() - EXTENSION.length());
    }

    public record Entry(String name, Path path) {
    }
}
