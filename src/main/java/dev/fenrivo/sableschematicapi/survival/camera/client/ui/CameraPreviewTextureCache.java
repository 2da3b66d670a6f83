/*
 * Draws camera-screen blueprint previews by passing each draw and close call straight to one
 * preview texture cache keyed by local blueprint file entries.
 */
package dev.fenrivo.sableschematicapi.survival.camera.client.ui;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import dev.fenrivo.sableschematicapi.blueprint.preview.SableBlueprintPreview;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintPreviewTextureCache;
import dev.fenrivo.sableschematicapi.tool.client.preview.BlueprintToolLocalPreviewCache;
import dev.fenrivo.sableschematicapi.tool.client.storage.BlueprintToolLocalFiles;

import org.jetbrains.annotations.Nullable;

final class CameraPreviewTextureCache implements AutoCloseable {
    /**
     * The string identifies this cache's textures, and each entry's preview is looked up through
     * BlueprintToolLocalPreviewCache::preview.
     */
    private final BlueprintPreviewTextureCache<BlueprintToolLocalFiles.Entry> delegate =
            new BlueprintPreviewTextureCache<>("sable_camera_preview", BlueprintToolLocalPreviewCache::preview);

    void draw(GUIContext context, @Nullable BlueprintToolLocalFiles.Entry entry, SableBlueprintPreview.View view,
              int x, int y, int width, int height) {
        delegate.draw(context, entry, view, x, y, width, height);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
