// Stand-in for Sable's SableSubLevelContainerReadyEvent: told when a level's sub-level container is ready.
package dev.ryanhcode.sable.api.event;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.world.level.Level;

@FunctionalInterface
public interface SableSubLevelContainerReadyEvent {
    void onSubLevelContainerReady(Level level, SubLevelContainer container);
}
