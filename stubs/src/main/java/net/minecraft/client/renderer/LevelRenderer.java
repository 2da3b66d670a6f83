// Stand-in for Minecraft's LevelRenderer: the world renderer handed to render hooks. Nothing is drawn.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
