/*
 * Tracks running reveals on the server and keeps clients informed of them. start records an Active
 * entry under both its handle and a random reveal id and sends START to players in that dimension;
 * stop removes it and sends STOP. Players who log in or change dimension receive START for each
 * entry in their dimension whose end time is still ahead. Both maps are static and shared by all
 * levels, and server stop clears them.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.network.ProjectorRevealPayload;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;

public final class ProjectorRevealGroups {
    /**
     * Looked up by handle instance so stop can find the reveal; ACTIVE is keyed by reveal id and
     * keeps start order for sync.
     */
    private static final Map<ProjectorPlacementHandle, Active> BY_HANDLE = new IdentityHashMap<>();
    private static final Map<UUID, Active> ACTIVE = new LinkedHashMap<>();

    private ProjectorRevealGroups() {
    }

    public static void start(ServerLevel level, BlockPos projectorPos, ProjectorPlacementHandle handle, long endGameTime) {
        ProjectorAdmission admission = handle.admission();
        // The reveal runs along the screen normal from 3 blocks before the sweep start to 3 after
        // the sweep end, the same 6 blocks added to the handle's duration. Example: start·n = 10,
        // end·n = 20 gives 7 to 23.
        Vector3d normal = admission.screenFrame().normal().normalize();
        Active active = new Active(
                UUID.randomUUID(),
                level,
                handle,
                projectorPos.immutable(),
                normal,
                admission.sweepStart().dot(normal) - 3D,
                admission.sweepEnd().dot(normal) + 3D,
                level.getGameTime(),
                endGameTime);
        BY_HANDLE.put(handle, active);
        ACTIVE.put(active.id, active);
        // START begins a reveal and STOP ends it. Players joining later receive START again
        // through sync.
        PacketDistributor.sendToPlayersInDimension(level, active.payload(ProjectorRevealPayload.START, false));
    }

    public static void stop(ServerLevel level, ProjectorPlacementHandle handle, boolean immediate) {
        // A handle never started or already stopped is ignored and no packet goes out.
        Active active = BY_HANDLE.remove(handle);
        if (active == null) {
            return;
        }
        ACTIVE.remove(active.id);
        PacketDistributor.sendToPlayersInDimension(level, active.payload(ProjectorRevealPayload.STOP, immediate));
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    /**
     * Clears every entry so none carries into a later server start in the same process.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        BY_HANDLE.clear();
        ACTIVE.clear();
    }

    private static void sync(ServerPlayer player) {
        for (Active active : ACTIVE.values()) {
            // Expired entries are not removed here; they are only skipped and stay until stop.
            if (active.level.dimension() == player.level().dimension() && active.endGameTime > active.level.getGameTime()) {
                PacketDistributor.sendToPlayer(player, active.payload(ProjectorRevealPayload.START, false));
            }
        }
    }

    private record Active(
            UUID id,
            ServerLevel level,
            ProjectorPlacementHandle handle,
            BlockPos projectorPos,
            Vector3d normal,
            double startDistance,
            double endDistance,
            long startGameTime,
            long endGameTime
    ) {
        /**
         * Rebuilt on each send from the handle's current ids; the projector body id is null when
         * the projector has none.
         */
        private ProjectorRevealPayload payload(byte action, boolean immediate) {
            return new ProjectorRevealPayload(
                    action,
                    id,
                    handle.placedBodyIds().stream().toList(),
                    normal,
                    startDistance,
                    endDistance,
                    startGameTime,
                    endGameTime,
                    handle.admission().projector().bodyId().orElse(null),
                    projectorPos,
                    immediate);
        }
    }
}
