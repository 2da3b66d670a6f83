package dev.fenrivo.sableschematicapi.blueprint.preview;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * The preview images of a blueprint: one square ARGB image (row-major, {@code resolution²} pixels)
 * for each view. Stored as {@code {resolution: int, <view in lower case>: deflated pixels}}.
 */
public final class SableBlueprintPreview {
    /**
     * The cap keeps resolution² at or below 1,048,576 pixels per view, so resolution * resolution
     * cannot overflow an int.
     */
    private static final int MAX_RESOLUTION = 1024;

    private final int resolution;
    private final Map<View, int[]> pixels;

    /** Every view needs an image of resolution² pixels. */
    public SableBlueprintPreview(final int resolution, final Map<View, int[]> pixels) {
        if (resolution <= 0 || resolution > MAX_RESOLUTION) {
            throw new IllegalArgumentException("Invalid Sable blueprint preview resolution: " + resolution);
        }
        this.resolution = resolution;
        this.pixels = new EnumMap<>(View.class);
        for (final View view : View.values()) {
            final int[] image = pixels.get(view);
            // Every view is required. Extra map entries are never read.
            if (image == null || image.length != resolution * resolution) {
                throw new IllegalArgumentException("Missing or malformed Sable blueprint preview view " + view);
            }
            // Cloned so the caller's array cannot change the preview afterwards.
            this.pixels.put(view, image.clone());
        }
    }

    /** Throws IllegalArgumentException on a missing view, a bad resolution or bad pixel data. */
    public static SableBlueprintPreview load(final CompoundTag tag) {
        // getInt gives 0 for an absent or non-int value, and 0 then fails the range check.
        final int resolution = tag.getInt("resolution");
        if (resolution <= 0 || resolution > MAX_RESOLUTION) {
            throw new IllegalArgumentException("Invalid Sable blueprint preview resolution: " + resolution);
        }
        final int expectedPixels = resolution * resolution;
        final Map<View, int[]> pixels = new EnumMap<>(View.class);
        for (final View view : View.values()) {
            // getByteArray gives an empty array for a missing key, so the contains check below is
            // what rejects a missing view.
            final byte[] data = tag.getByteArray(view.key());
            if (!tag.contains(view.key(), Tag.TAG_BYTE_ARRAY)
                    || data.length > SableBlueprintPreviewCompression.maxCompressedBytes(expectedPixels)) {
                throw new IllegalArgumentException("Missing or oversized Sable blueprint preview view " + view);
            }
            pixels.put(view, SableBlueprintPreviewCompression.decompress(data, expectedPixels));
        }
        return new SableBlueprintPreview(resolution, pixels);
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.putInt("resolution", this.resolution);
        // An EnumMap iterates in View order, so every view is written.
        this.pixels.forEach((view, image) -> tag.putByteArray(view.key(), SableBlueprintPreviewCompression.compress(image)));
        return tag;
    }

    public int resolution() {
        return this.resolution;
    }

    /** A copy of the view's ARGB pixels, row-major. */
    public int[] pixels(final View view) {
        return this.pixels.get(view).clone();
    }

    /**
     * Isometric views, named by the horizontal directions the camera looks from (X+ or X-, Z+ or
     * Z-). Their order is a quarter turn at a time, starting at the default view.
     */
    public enum View {
        /**
         * The stored key is the lower-cased constant name, so renaming a constant makes earlier
         * saved previews fail to load.
         */
        ISO_XP_ZP,
        ISO_XP_ZN,
        ISO_XN_ZN,
        ISO_XN_ZP;

        private String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
