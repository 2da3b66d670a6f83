package dev.fenrivo.sableschematicapi.survival.camera.client;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * World outlines of sub-levels. The physics manager's bodies are kept in their own set, which it replaces or
 * clears as a whole.
 */
public final class CameraBodyOutlineRenderer {
    private static final Set<UUID> MANAGER_BODIES = new LinkedHashSet<>();

    private CameraBodyOutlineRenderer() {
    }

    /**
     * Only bodies the client's level has can be outlined, so the rest of the ids are dropped; returns how many are
     * kept. An empty set clears the manager's outlines.
     */
    public static int updateManager(Set<UUID> bodyIds) {
        MANAGER_BODIES.clear();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0;
        ClientSubLevelContainer container = SubLevelContainer.getContainer(minecraft.level);
        for (UUID id : bodyIds) {
            if (container.getSubLevel(id) != null) MANAGER_BODIES.add(id);
        }
        return MANAGER_BODIES.size();
    }
}
