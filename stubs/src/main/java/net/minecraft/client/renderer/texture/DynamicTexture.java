// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; closing it frees the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        // Minecraft's skips a null image and also frees its GPU texture.
        pixels.close();
    }
}
