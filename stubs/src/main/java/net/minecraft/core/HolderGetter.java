// Stand-in for Minecraft's HolderGetter: looks up registry entries by key. With no Holder stand-in,
// a lookup gives the entry itself rather than a Holder.Reference wrapping it.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<T> get(ResourceKey<T> key);
}
