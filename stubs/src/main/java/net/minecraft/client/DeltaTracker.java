// Stand-in for Minecraft's DeltaTracker: the frame's partial tick, handed to render hooks.
package net.minecraft.client;

public class DeltaTracker {
}
