package dev.fenrivo.sableschematicapi.sublevel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Removes bodies in the background, one body per server tick, for one request at a time. After each body the
 * progress listener is told the server and the requesting player's id; the task's status stays readable after it
 * ends, until the next request.
 */
public final class PendingSubLevelDirectoryRemovalService {
    /**
     * Zero counts, no current body and no targets: the state before any request and after the
     * server stops.
     */
    private static final RemovalStatus IDLE = new RemovalStatus(false, 0, 0, 0, 0, 0, 0, 0, "", null, List.of());
    /**
     * All state is static, so the whole server has one removal task.
     */
    private static RemovalStatus status = IDLE;
    private static List<SubLevelRecord> targets = List.of();
    private static UUID requesterId;
    /**
     * Starts as a no-op, so ticks before a listener is set report to nobody.
     */
    private static BiConsumer<MinecraftServer, UUID> progressListener = (server, playerId) -> {
    };

    private PendingSubLevelDirectoryRemovalService() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(PendingSubLevelDirectoryRemovalService::tick);
        NeoForge.EVENT_BUS.addListener(PendingSubLevelDirectoryRemovalService::onServerStopped);
    }

    public static void setProgressListener(BiConsumer<MinecraftServer, UUID> listener) {
        progressListener = listener;
    }

    public static RemovalStatus status() {
        return status;
    }

    public static SubLevelOperationResult requestTargetedRemoval(MinecraftServer server, UUID requesterId,
                                                                 List<SubLevelRecord> targets) {
        // Only a running task blocks a request. A finished task's status is simply replaced.
        if (status.active()) return SubLevelOperationResult.failure("Another removal is still running.");
        // Copied, so later changes to the caller's list do not change the task.
        PendingSubLevelDirectoryRemovalService.targets = List.copyOf(targets);
        PendingSubLevelDirectoryRemovalService.requesterId = requesterId;
        status = new RemovalStatus(true, targets.size(), 0, 0, 0, 0, 0, 0, "Removing " + targets.size() + " bodies.",
                targets.getFirst().uuid(), targets.stream().map(SubLevelRecord::uuid).toList());
        return SubLevelOperationResult.success("Removal of " + targets.size() + " bodies started.", targets.size());
    }

    /**
     * Every level of the server is loaded and Sable keeps its sub-levels in memory, so no target fails to load; a
     * target that is no longer there counts as missing.
     */
    private static void tick(ServerTickEvent.Post event) {
        if (!status.active()) return;
        // completed doubles as the index of the next target. It stays below total while active.
        SubLevelRecord target = targets.get(status.completed());
        ServerSubLevelContainer container = SubLevelDirectoryService.container(event.getServer().getLevel(target.dimension()));
        ServerSubLevel subLevel = container.getSubLevel(target.uuid());
        if (subLevel != null) container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
        int completed = status.completed() + 1;
        int removed = status.removed() + (subLevel != null ? 1 : 0);
        int missing = status.missing() + (subLevel == null ? 1 : 0);
        // Example: with 3 targets, the third tick brings completed to 3 and active to false, so
        // later ticks return at once.
        boolean active = completed < status.total();
        String message = active
                ? "Removing bodies: " + completed + " of " + status.total() + " done."
                : "Removed " + removed + " of " + status.total() + " bodies; " + missing + " were already gone.";
        // This task never sets the load-failure, failure or unavailable-dimension counts, so they
        // stay 0.
        status = new RemovalStatus(active, status.total(), completed, removed, missing, 0, 0, 0, message,
                active ? targets.get(completed).uuid() : null, status.targetIds());
        // Called after every body, including the last, once status already shows the task as
        // ended.
        progressListener.accept(event.getServer(), requesterId);
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        status = IDLE;
        targets = List.of();
    }

    /** The removal task as it stands; currentId is the body it works on next, null once it has ended. */
    public record RemovalStatus(boolean active, int total, int completed, int removed, int missing, int loadFailures,
                                int failures, int unavailableDimensions, String message, UUID currentId,
                                Collection<UUID> targetIds) {
    }
}
