// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps the text and the textures it was asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>();
    public final List<ResourceLocation> drawnTextures = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(text);
        return x + font.width(text);
    }

    /** Draws the texture's region (u, v, regionWidth, regionHeight) stretched over the rectangle. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawnTextures.add(texture);
    }

    /** Draws what was batched so far. */
    public void flush() {
    }
}
