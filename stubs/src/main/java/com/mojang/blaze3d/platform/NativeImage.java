// Stand-in for Minecraft's NativeImage: an image in memory whose pixels are kept as ABGR ints. Nothing is
// uploaded to a GPU.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** ABGR. */
    public void setPixelRGBA(int x, int y, int abgr) {
        // No bounds check: an x past the width wraps into the next row, where Minecraft's
        // NativeImage throws.
        pixels[y * width + x] = abgr;
    }

    /** ABGR. */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    /** The pixels live on the Java heap here, so there is nothing to free. */
    @Override
    public void close() {
    }
}
