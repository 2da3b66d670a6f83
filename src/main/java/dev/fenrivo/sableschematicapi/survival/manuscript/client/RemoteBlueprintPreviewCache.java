/*
 * Keeps decoded blueprint details in memory under the alias's cache key plus "@" plus the content
 * hash. put turns a details tag into an Entry, adds its estimated weight, then removes the least
 * recently used entries until the total is back under 128 MiB. Every public method is
 * synchronized, and evict runs only inside put.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript.client;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintSummary;
import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/** Bounded memory cache keyed by blueprint alias plus content hash. */
public final class RemoteBlueprintPreviewCache {

    /**
     * Limit on summed entry weights, which are estimates in bytes rather than measured sizes.
     */
    private static final long MAX_WEIGHT = 128L * 1024L * 1024L;
    /**
     * The access-order flag makes get move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private static final LinkedHashMap<String, Entry> CACHE = new LinkedHashMap<>(16, 0.75F, true);
    private static long weight;

    private RemoteBlueprintPreviewCache() {
    }

    /**
     * Iterating entrySet does not change access order; the last match is the entry for this alias
     * that was most recently read or stored.
     */
    public static synchronized @Nullable Entry latest(final BlueprintAlias alias) {
        Entry latest = null;
        for (final var candidate : CACHE.entrySet()) {
            if (candidate.getValue().alias().equals(alias)) latest = candidate.getValue();
        }
        return latest;
    }

    public static synchronized @Nullable Entry get(final BlueprintAlias alias, final String sha256) {
        return CACHE.get(key(alias, sha256));
    }

    /**
     * Missing summary fields read as 0, and a preview that fails to load is stored as null while
     * the entry is still cached.
     */
    public static synchronized Entry put(final BlueprintAlias alias, final String sha256, final CompoundTag details) {
        final var summaryTag = details.getCompound("summary");
        final BlueprintSummary summary = new BlueprintSummary(
                summaryTag.getInt("sub_levels"),
                summaryTag.getInt("blocks"),
                summaryTag.getInt("block_entity_tags"),
                summaryTag.getInt("entities"));
        SableBlueprintPreview preview = null;
        if (details.contains("preview", Tag.TAG_COMPOUND)) {
            try {
                preview = SableBlueprintPreview.load(details.getCompound("preview"));
            } catch (final RuntimeException ignored) {
                preview = null;
            }
        }
        final Entry entry = new Entry(alias, sha256, details.getString("author"),
                details.getString("description"), summary, preview);
        final Entry previous = CACHE.put(key(alias, sha256), entry);
        // Replacing an existing key removes the old entry's weight first, so the weight is not
        // counted twice.
        if (previous != null) weight -= previous.weight();
        weight += entry.weight();
        evict();
        return entry;
    }

    public static synchronized void clear() {
        CACHE.clear();
        weight = 0L;
    }

    /**
     * Removes from the least recently used end and may remove the entry that put just added if the
     * total is still too high.
     */
    private static void evict() {
        final Iterator<Map.Entry<String, Entry>> iterator = CACHE.entrySet().iterator();
        while (weight > MAX_WEIGHT && iterator.hasNext()) {
            final Entry entry = iterator.next().getValue();
            weight -= entry.weight();
            iterator.remove();
        }
    }

    private static String key(final BlueprintAlias alias, final String sha256) {
        return alias.cacheKey() + "@" + sha256;
    }

    public record Entry(BlueprintAlias alias, String sha256, String author, String description,
                        BlueprintSummary summary, @Nullable SableBlueprintPreview preview) {
        /**
         * Counts four bytes per pixel for each view at resolution squared, plus two bytes per
         * character for the author, the description and 256 extra; for example, a 5-character
         * author and a 10-character description add (5 + 10 + 256) * 2 = 542.
         */
        private long weight() {
            final long previewBytes = preview == null ? 0L
                    : (long) preview.resolution() * preview.resolution() * SableBlueprintPreview.View.values().length * 4L;
            return previewBytes + (author.length() + description.length() + 256) * 2L;
        }
    }
}
