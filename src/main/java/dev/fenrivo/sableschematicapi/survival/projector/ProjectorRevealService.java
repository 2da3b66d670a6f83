/*
 * Thin entry point for reveals: start delegates to the group tracker, and finish sends the STOP
 * broadcast before releasing the handle's constraints and tickets.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ProjectorRevealService {
    private ProjectorRevealService() {
    }

    public static void start(ServerLevel level, BlockPos projectorPos, ProjectorPlacementHandle handle, long endGameTime) {
        ProjectorRevealGroups.start(level, projectorPos, handle, endGameTime);
    }

    public static void finish(ServerLevel level, ProjectorPlacementHandle handle, boolean immediate) {
        ProjectorRevealGroups.stop(level, handle, immediate);
        handle.release(level);
    }
}
