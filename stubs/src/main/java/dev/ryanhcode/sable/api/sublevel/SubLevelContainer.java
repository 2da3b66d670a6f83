// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, by id. Each level gets its own container the
// first time it is asked for: a server container for a server level, a client one for a client level. A server
// level's sub-levels are kept with its save, so a level of a restarted server gets the container its dimension had,
// as if loaded back from the world; Sable's container-ready listeners run each time a level gets its container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.event.SableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private static final Map<String, ServerSubLevelContainer> SAVED = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends SubLevelContainer> T getContainer(Level level) {
        SubLevelContainer container = CONTAINERS.get(level);
        if (container == null) {
            container = level instanceof ClientLevel client ? new ClientSubLevelContainer(client)
                    : SAVED.computeIfAbsent(((ServerLevel) level).getServer().getWorldPath(LevelResource.ROOT)
                            + " " + level.dimension().location(), key -> new ServerSubLevelContainer());
            CONTAINERS.put(level, container);
            for (SableSubLevelContainerReadyEvent listener : SableEventPlatform.INSTANCE.subLevelContainerReadyListeners()) {
                listener.onSubLevelContainerReady(level, container);
            }
        }
        return (T) container;
    }

    /** The sub-level with that id, or null. */
    public abstract SubLevel getSubLevel(UUID id);
}
