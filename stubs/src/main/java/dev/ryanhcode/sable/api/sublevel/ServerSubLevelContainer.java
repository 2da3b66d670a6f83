// Stand-in for Sable's ServerSubLevelContainer: the server level's sub-levels, all held in memory and loaded, and
// the physics system they are simulated in.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem();

    /** A new sub-level with a fresh id and an empty plot, at the given pose. */
    public ServerSubLevel allocateNewSubLevel(Pose3d pose) {
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), new SubLevelPlot(), pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    @Override
    public ServerSubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    /** In the order they were made. */
    public Collection<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    /** The sub-level leaves the container and is marked removed; its constraints go with it. */
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (subLevels.remove(subLevel.getUniqueId()) != null) {
            subLevel.markRemoved();
        }
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return physicsSystem;
    }
}
