// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, by id. Each level gets its own container the
// first time it is asked for: a server container for a server level, a client one for a client level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends SubLevelContainer> T getContainer(Level level) {
        return (T) CONTAINERS.computeIfAbsent(level, key -> key instanceof ClientLevel client
                ? new ClientSubLevelContainer(client) : new ServerSubLevelContainer());
    }

    /** The sub-level with that id, or null. */
    public abstract SubLevel getSubLevel(UUID id);
}
