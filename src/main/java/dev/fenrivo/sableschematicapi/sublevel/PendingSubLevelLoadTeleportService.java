package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Moves players to bodies and bodies to players. A body must be loaded before it can be moved; every body here is,
 * so a bring waits only for the next server tick, detached from the request, and then reports to the listener.
 */
public final class PendingSubLevelLoadTeleportService {
    private static final List<PendingBring> PENDING = new ArrayList<>();
    private static BiConsumer<MinecraftServer, UUID> detachedCompletionListener = (server, playerId) -> {
    };

    private PendingSubLevelLoadTeleportService() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(PendingSubLevelLoadTeleportService::tick);
        NeoForge.EVENT_BUS.addListener(PendingSubLevelLoadTeleportService::onServerStopped);
    }

    /** Told the server and the requesting player's id each time a bring has moved its bodies. */
    public static void setDetachedCompletionListener(BiConsumer<MinecraftServer, UUID> listener) {
        detachedCompletionListener = listener;
    }

    /** The player lands on top of the body: above its position, at the top of its box, in the body's dimension. */
    public static SubLevelOperationResult requestTeleportPlayerToBody(ServerPlayer player, SubLevelRecord target) {
        Vector3dc position = target.pose().position();
        // Lands at the body's x and z, at the top of its world box, and keeps the player's facing.
        player.teleportTo(player.getServer().getLevel(target.dimension()), position.x(), target.bounds().maxY(),
                position.z(), player.getYRot(), player.getXRot());
        return SubLevelOperationResult.success("Teleported to " + label(target) + ".", 1);
    }

    /**
     * Each member keeps its place relative to the anchor, and the anchor lands where the player stands now, even if
     * the player moves before the bodies do. Bodies cannot leave their level, so the player must be in the group's.
     */
    public static SubLevelOperationResult requestTeleportGroupToPlayerSnapshot(ServerPlayer player,
                                                                               SubLevelGroupRecord group, UUID anchorId) {
        SubLevelRecord anchor = group.members().stream().filter(member -> member.uuid().equals(anchorId))
                .findFirst().orElseThrow();
        if (!anchor.dimension().equals(player.serverLevel().dimension())) {
            return SubLevelOperationResult.failure("The group is in another dimension.");
        }
        // The destination is fixed here, at request time. Where the player is at the next tick
        // does not matter.
        Vec3 target = player.position();
        Vector3dc from = anchor.pose().position();
        Map<UUID, Vector3d> destinations = new LinkedHashMap<>();
        for (SubLevelRecord member : group.members()) {
            // Each member moves by the anchor's offset. Example: anchor (10,64,10), player
            // (0,70,0), member (12,64,10) gives (2,70,0).
            destinations.put(member.uuid(), new Vector3d(member.pose().position())
                    .add(target.x() - from.x(), target.y() - from.y(), target.z() - from.z()));
        }
        PENDING.add(new PendingBring(player.getUUID(), anchor.dimension(), destinations));
        return SubLevelOperationResult.success("Bringing " + destinations.size() + " bodies to you.", destinations.size());
    }

    private static void tick(ServerTickEvent.Post event) {
        // The list is copied and then cleared before any bring runs. A bring added while these
        // run, for example by the listener, waits for the next tick.
        List<PendingBring> due = List.copyOf(PENDING);
        PENDING.clear();
        for (PendingBring bring : due) {
            ServerSubLevelContainer container = SubLevelDirectoryService.container(event.getServer().getLevel(bring.dimension()));
            // A body removed since the request is left out.
            bring.destinations().forEach((id, destination) -> {
                ServerSubLevel subLevel = container.getSubLevel(id);
                if (subLevel != null) {
                    // Only the position changes. Each body keeps its current orientation.
                    container.physicsSystem().getPipeline().teleport(subLevel, destination, subLevel.logicalPose().orientation());
                }
            });
            // The listener is called once per bring, even when every body in it was gone.
            detachedCompletionListener.accept(event.getServer(), bring.playerId());
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        PENDING.clear();
    }

    private static String label(SubLevelRecord record) {
        return record.name() == null ? record.uuid().toString() : record.name();
    }

    private record PendingBring(UUID playerId, ResourceKey<Level> dimension, Map<UUID, Vector3d> destinations) {
    }
}
