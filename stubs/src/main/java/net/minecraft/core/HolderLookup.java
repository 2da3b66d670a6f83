// Stand-in for Minecraft's HolderLookup: the registry access handed to item saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Empty here; Minecraft's Provider looks registries up by key.
     */
    interface Provider {
    }
}
