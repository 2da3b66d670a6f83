/*
 * Holds force-load tickets on sub-level bodies for one owner, all under a single random key. Each
 * body id is recorded before its ticket is asked for and dropped again if that fails, so the set
 * lists only ticketed bodies. releaseAll returns each ticket and empties the set.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

final class ProjectorTicketLease {
    private final ServerLevel level;
    /**
     * One random key per lease keeps its tickets apart from other leases' tickets on the same
     * body.
     */
    private final String key = UUID.randomUUID().toString();
    private final Set<UUID> retained = new LinkedHashSet<>();

    ProjectorTicketLease(ServerLevel level) {
        this.level = level;
    }

    void retain(UUID bodyId) throws ProjectorAdmissionException {
        // A repeated id returns here, so one lease never takes two tickets for a body.
        if (!retained.add(bodyId)) {
            return;
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        SubLevel subLevel = container == null ? null : container.getSubLevel(bodyId);
        if (!(subLevel instanceof ServerSubLevel serverSubLevel)
                || !ProjectorForceLoadTickets.retain(container, serverSubLevel, key)) {
            // Rolling back the entry allows a later retry and keeps releaseAll from releasing a
            // ticket never granted.
            retained.remove(bodyId);
            throw new ProjectorAdmissionException("sable_schematic_api.projector.status.ticket_failed");
        }
    }

    void releaseAll() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            for (UUID id : retained) {
                SubLevel subLevel = container.getSubLevel(id);
                if (subLevel instanceof ServerSubLevel serverSubLevel) {
                    ProjectorForceLoadTickets.release(container, serverSubLevel, key);
                }
            }
        }
        // Ids whose body is no longer found are skipped above but still cleared here.
        retained.clear();
    }
}
