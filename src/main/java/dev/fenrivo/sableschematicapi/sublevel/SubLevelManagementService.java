/*
 * Renames a body by its id. It finds the body's record through the directory service, then fetches
 * the loaded sub-level in that record's dimension and sets the name on the sub-level itself.
 */
package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Changes kept on the body itself, so they last as long as the body. */
public final class SubLevelManagementService {
    private SubLevelManagementService() {
    }

    public static SubLevelOperationResult rename(MinecraftServer server, UUID id, String name) {
        Optional<SubLevelRecord> record = SubLevelDirectoryService.find(server, id);
        if (record.isEmpty()) return SubLevelOperationResult.failure("The selected body no longer exists.");
        // The record is only a snapshot, so it supplies the dimension and the name goes onto the
        // live sub-level, which keeps it for as long as the body exists.
        ServerSubLevel subLevel = SubLevelDirectoryService.loaded(server, record.get().dimension(), id);
        subLevel.setName(name);
        // The count is 1 because exactly one body was changed.
        return SubLevelOperationResult.success("Renamed the body to " + name + ".", 1);
    }
}
