/*
 * Keeps one GPU texture per pair of key and view, built from the preview that previewSource
 * returns for that key, and stretches it into any rectangle when drawn. A texture is rebuilt only
 * when the source returns a different preview object, and the old texture is released from
 * Minecraft's texture manager before the new one is registered. close releases every texture, and
 * draw does nothing afterwards.
 */
package dev.fenrivo.sableschematicapi.survival.client.ui;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.platform.NativeImage;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

import org.jetbrains.annotations.Nullable;

/** Client-only GPU cache that rebuilds dynamic textures only when preview data changes. */
public final class BlueprintPreviewTextureCache<K> implements AutoCloseable {

    /**
     * Every texture is 128 by 128 whatever the preview's resolution; previews are resampled to
     * this size.
     */
    private static final int TEXTURE_SIZE = 128;

    private final Function<K, @Nullable SableBlueprintPreview> previewSource;
    private final String textureName;
    /**
     * Entries own their registered texture locations; each must be released exactly once, either
     * when replaced in draw or in close.
     */
    private final Map<TextureKey<K>, CachedTexture> textures = new HashMap<>();
    private boolean closed;

    public BlueprintPreviewTextureCache(
            final String textureName,
            final Function<K, @Nullable SableBlueprintPreview> previewSource
    ) {
        this.textureName = Objects.requireNonNull(textureName, "textureName");
        this.previewSource = Objects.requireNonNull(previewSource, "previewSource");
    }

    public void draw(
            final GUIContext context,
            final @Nullable K key,
            final SableBlueprintPreview.View view,
            final int x,
            final int y,
            final int width,
            final int height
    ) {
        // Drawing after close must stop here, since any texture registered then would never be
        // released.
        if (this.closed || key == null || width <= 0 || height <= 0) {
            return;
        }
        final SableBlueprintPreview preview = this.previewSource.apply(key);
        if (preview == null) {
            return;
        }

        final TextureKey<K> textureKey = new TextureKey<>(key, view);
        CachedTexture cached = this.textures.get(textureKey);
        // The test uses object identity: a new preview with equal contents still forces a rebuild,
        // while changes made to the same object in place are not picked up.
        if (cached == null || cached.preview() != preview) {
            if (cached != null) {
                Minecraft.getInstance().getTextureManager().release(cached.location());
            }
            cached = this.create(preview, view);
            this.textures.put(textureKey, cached);
        }
        // The whole 128 by 128 texture, from UV origin 0,0, is stretched to width by height on
        // screen.
        context.graphics.blit(
                cached.location(),
                x,
                y,
                width,
                height,
                0.0F,
                0.0F,
                TEXTURE_SIZE,
                TEXTURE_SIZE,
                TEXTURE_SIZE,
                TEXTURE_SIZE);
    }

    private CachedTexture create(
            final SableBlueprintPreview preview,
            final SableBlueprintPreview.View view
    ) {
        // Sampling picks the nearest source pixel: at resolution 64, target x 127 reads source x
        // 127 * 64 / 128 = 63; at resolution 256, target x 1 reads source x 2. The pixels array
        // must hold at least resolution squared entries.
        final int resolution = preview.resolution();
        final int[] argb = preview.pixels(view);
        NativeImage image = new NativeImage(TEXTURE_SIZE, TEXTURE_SIZE, false);
        DynamicTexture texture = null;
        try {
            for (int y = 0; y < TEXTURE_SIZE; y++) {
                final int sourceY = y * resolution / TEXTURE_SIZE;
                for (int x = 0; x < TEXTURE_SIZE; x++) {
                    final int sourceX = x * resolution / TEXTURE_SIZE;
                    // NativeImage stores pixels in ABGR order, so each ARGB preview pixel is
                    // converted before writing.
                    image.setPixelRGBA(x, y, FastColor.ABGR32.fromArgb32(argb[sourceY * resolution + sourceX]));
                }
            }
            // Once the DynamicTexture wraps the image it owns it, so on failure the texture is
            // closed instead of the image, and each is closed at most once.
            texture = new DynamicTexture(image);
            final ResourceLocation location = Minecraft.getInstance()
                    .getTextureManager()
                    .register(this.textureName, texture);
            return new CachedTexture(preview, location);
        } catch (final RuntimeException exception) {
            if (texture == null) {
                image.close();
            } else {
                texture.close();
            }
            throw exception;
        }
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        // The flag is set first, so a second close returns at once and draw stops registering new
        // textures.
        this.closed = true;
        final TextureManager manager = Minecraft.getInstance().getTextureManager();
        for (final CachedTexture cached : this.textures.values()) {
            manager.release(cached.location());
        }
        this.textures.clear();
    }

    private record TextureKey<K>(K key, SableBlueprintPreview.View view) {
    }

    private record CachedTexture(SableBlueprintPreview preview, ResourceLocation location) {
    }
}
