// Stand-in for Sable's ServerSubLevelContainer: the server level's sub-levels, all held in memory and loaded, the
// physics system they are simulated in, and the force-load tickets they hold (kept, though nothing unloads here).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicket;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelTicketInfo;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem();
    private final Map<UUID, SubLevelTicketInfo> tickets = new LinkedHashMap<>();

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

    /** The sub-level leaves the container and is marked removed; its constraints and tickets go with it. */
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (subLevels.remove(subLevel.getUniqueId()) != null) {
            subLevel.markRemoved();
            tickets.remove(subLevel.getUniqueId());
        }
    }

    /** Keeps the sub-level loaded under that type and key; false when it is not in this container or already holds it. */
    public <T> boolean addForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T key) {
        if (subLevels.get(subLevel.getUniqueId()) != subLevel) {
            return false;
        }
        return tickets.computeIfAbsent(subLevel.getUniqueId(), id -> new SubLevelTicketInfo()).tickets()
                .add(new SubLevelLoadingTicket<>(type, key));
    }

    public <T> void removeForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T key) {
        SubLevelTicketInfo info = tickets.get(subLevel.getUniqueId());
        if (info != null && info.tickets().remove(new SubLevelLoadingTicket<>(type, key)) && info.tickets().isEmpty()) {
            tickets.remove(subLevel.getUniqueId());
        }
    }

    /** The tickets of each sub-level that holds any, as they are now. */
    public Map<UUID, SubLevelTicketInfo> getAllTickets() {
        return Collections.unmodifiableMap(tickets);
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return physicsSystem;
    }
}
