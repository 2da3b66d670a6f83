// Stand-in for Minecraft's RenderType: how a batch of vertices is drawn, known by name.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType LIGHTNING = new RenderType("lightning");

    /** Line pairs with colour and normal. */
    public static RenderType lines() {
        return LINES;
    }

    /** Translucent coloured quads. */
    public static RenderType lightning() {
        return LIGHTNING;
    }
}
