package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Locks a live body in place (static) or lets physics move it again (dynamic). */
public final class RuntimeSubLevelStaticService {
    private RuntimeSubLevelStaticService() {
    }

    /** A body already in the wanted state counts as done, with no body changed. */
    public static SubLevelOperationResult setStatic(MinecraftServer server, ResourceKey<Level> dimension, UUID id,
                                                    boolean value) {
        ServerSubLevel subLevel = SubLevelDirectoryService.loaded(server, dimension, id);
        if (subLevel == null) return SubLevelOperationResult.failure("The body " + id + " no longer exists.");
        // The count of 0 tells the caller that no body changed.
        if (subLevel.isStatic() == value) return SubLevelOperationResult.success("Already set.", 0);
        subLevel.setStatic(value);
        return SubLevelOperationResult.success(value ? "Set static." : "Set dynamic.", 1);
    }

    public static boolean isStatic(MinecraftServer server, ResourceKey<Level> dimension, UUID id) {
        ServerSubLevel subLevel = SubLevelDirectoryService.loaded(server, dimension, id);
        // A missing body reads as dynamic.
        return subLevel != null && subLevel.isStatic();
    }
}
