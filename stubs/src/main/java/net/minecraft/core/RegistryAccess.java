// Stand-in for Minecraft's RegistryAccess: a level's registries, handed to saving and loading. Items and blocks are
// read from the built-in registries, so it carries nothing of its own.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
