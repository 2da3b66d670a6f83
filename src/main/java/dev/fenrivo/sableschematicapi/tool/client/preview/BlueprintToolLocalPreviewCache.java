package dev.fenrivo.sableschematicapi.tool.client.preview;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.tool.client.storage.BlueprintToolLocalFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * The previews stored in local blueprint files, read once per file version. The same instance is
 * returned until the file's modification time changes or the entry is invalidated, which the
 * texture caches rely on to tell a changed preview by identity.
 */
public final class BlueprintToolLocalPreviewCache {
    /**
     * Keyed by Entry equality, name and path, so a renamed file starts a new entry. An old entry
     * stays until invalidated.
     */
    private static final Map<BlueprintToolLocalFiles.Entry, Cached> CACHE = new HashMap<>();

    private BlueprintToolLocalPreviewCache() {
    }

    /** Null when the file has no preview or cannot be read. */
    public static @Nullable SableBlueprintPreview preview(final BlueprintToolLocalFiles.Entry entry) {
        final FileTime modified;
        try {
            modified = Files.getLastModifiedTime(entry.path());
        } catch (final IOException exception) {
            // A file that cannot be checked, such as a deleted one, loses its entry, so a new file
            // at that path is read afresh.
            CACHE.remove(entry);
            return null;
        }
        final Cached cached = CACHE.get(entry);
        // An unchanged modification time returns the cached value, null included, so a file
        // without a preview is not reread.
        if (cached != null && cached.modified().equals(modified)) {
            return cached.preview();
        }
        final SableBlueprintPreview preview = load(entry);
        // A failed load is cached as null until the modification time changes.
        CACHE.put(entry, new Cached(modified, preview));
        return preview;
    }

    public static void invalidate(final BlueprintToolLocalFiles.Entry entry) {
        CACHE.remove(entry);
    }

    private static @Nullable SableBlueprintPreview load(final BlueprintToolLocalFiles.Entry entry) {
        try {
            final CompoundTag root = NbtIo.readCompressed(entry.path(), NbtAccounter.unlimitedHeap());
            return root.contains("preview", Tag.TAG_COMPOUND) ? SableBlueprintPreview.load(root.getCompound("preview")) : null;
        } catch (final IOException | RuntimeException exception) {
            return null;
        }
    }

    private record Cached(FileTime modified, @Nullable SableBlueprintPreview preview) {
    }
}
