package dev.fenrivo.sableschematicapi.tool.client.storage;

import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * The author and description of a local blueprint, kept in the root of the blueprint file itself,
 * where the server reads them after an upload.
 */
public final class BlueprintToolLocalMetadata {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private BlueprintToolLocalMetadata() {
    }

    /** Missing fields read as empty strings. */
    public static Metadata read(final BlueprintToolLocalFiles.Entry entry) throws IOException {
        // NbtAccounter.unlimitedHeap() puts no size limit on what is read from the file.
        final CompoundTag root = NbtIo.readCompressed(entry.path(), NbtAccounter.unlimitedHeap());
        return new Metadata(root.getString("author"), root.getString("description"));
    }

    /** Rewrites the file with the two fields set; everything else in the root stays as it was. */
    public static void write(final BlueprintToolLocalFiles.Entry entry, final String author, final String description)
            throws IOException {
        // The whole root is read first so the sub-levels and any other fields are written back
        // unchanged beside the two set here.
        final CompoundTag root = NbtIo.readCompressed(entry.path(), NbtAccounter.unlimitedHeap());
        root.putString("author", author);
        root.putString("description", description);
        // Written compressed over the same path, so read() and the server can read it the same
        // way.
        NbtIo.writeCompressed(root, entry.path());
    }

    public record Metadata(String author, String description) {
    }
}
