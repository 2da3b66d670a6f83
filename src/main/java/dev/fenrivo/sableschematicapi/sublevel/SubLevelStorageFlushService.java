package dev.fenrivo.sableschematicapi.sublevel;

import net.minecraft.server.MinecraftServer;

/**
 * Brings stored sub-level data up to date before a listing. Sable holds every sub-level of a running server in
 * memory and the listing reads them there, so nothing is pending.
 */
public final class SubLevelStorageFlushService {
    private SubLevelStorageFlushService() {
    }

    /**
     * Always succeeds and changes no bodies, so a listing can follow it directly.
     */
    public static SubLevelOperationResult flush(MinecraftServer server) {
        return SubLevelOperationResult.success("Sub-level storage is up to date.", 0);
    }
}
