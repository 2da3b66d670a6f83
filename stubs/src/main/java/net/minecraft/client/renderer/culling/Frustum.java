// Stand-in for Minecraft's Frustum: the frame's view volume, handed to render hooks.
package net.minecraft.client.renderer.culling;

/**
 * Empty here, while Minecraft's Frustum tests boxes for visibility.
 */
public class Frustum {
}
