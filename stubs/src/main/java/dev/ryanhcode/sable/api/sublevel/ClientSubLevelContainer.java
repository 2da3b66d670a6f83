// Stand-in for Sable's ClientSubLevelContainer: the client level's copies of the sub-levels the server has in the
// same dimension. One process plays both sides, so a copy is made from the integrated server's sub-level as its
// sync would deliver it, and kept while that sub-level is there, so the client's own state on it stays.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;
    private final Map<ServerSubLevel, ClientSubLevel> copies = new WeakHashMap<>();

    ClientSubLevelContainer(ClientLevel level) {
        this.level = level;
    }

    @Override
    public ClientSubLevel getSubLevel(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel serverLevel = server == null ? null : server.getLevel(level.dimension());
        ServerSubLevel source = serverLevel == null ? null
                : SubLevelContainer.<ServerSubLevelContainer>getContainer(serverLevel).getSubLevel(id);
        return source == null ? null : copies.computeIfAbsent(source, ClientSubLevel::new);
    }
}
