/*
 * Handles physics manager requests on the server: each request is checked with canUse, dispatched
 * by its action id to a handler that validates the selected body or group, calls a sub-level
 * service, and replies with a full snapshot payload. Every snapshot lists the bodies of all groups
 * with their group signature, which group actions must echo back, plus removal progress and a
 * shared, increasing revision. register installs listeners so background removal progress and
 * detached bring completions also reach the player.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.network.PhysicsManagerSnapshotPayload;
import dev.fenrivo.sableschematicapi.sublevel.PendingSubLevelDirectoryRemovalService;
import dev.fenrivo.sableschematicapi.sublevel.PendingSubLevelLoadTeleportService;
import dev.fenrivo.sableschematicapi.sublevel.RuntimeSubLevelStaticService;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelDirectoryService;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelGroupRecord;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelGroupService;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelManagementService;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelOperationResult;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelRecord;
import dev.fenrivo.sableschematicapi.sublevel.SubLevelStorageFlushService;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3dc;

public final class PhysicsManagerServerActions {
    /**
     * Action ids that handle dispatches on; a client names one of these to pick the operation.
     */
    public static final ResourceLocation REFRESH = SableSchematicApi.id("physics_manager/refresh");
    public static final ResourceLocation TELEPORT_PLAYER =
            SableSchematicApi.id("physics_manager/teleport_player");
    public static final ResourceLocation BRING_GROUP = SableSchematicApi.id("physics_manager/bring_group");
    public static final ResourceLocation SET_GROUP_STATIC =
            SableSchematicApi.id("physics_manager/set_group_static");
    public static final ResourceLocation RENAME = SableSchematicApi.id("physics_manager/rename");
    public static final ResourceLocation DELETE_BODY =
            SableSchematicApi.id("physics_manager/delete_body");
    public static final ResourceLocation DELETE_GROUP =
            SableSchematicApi.id("physics_manager/delete_group");

    /**
     * Longest name, in chars, that handleRename stores; longer names are truncated.
     */
    private static final int MAX_NAME_LENGTH = 128;
    /**
     * Shared by all players and incremented for every snapshot, authorized or not, so each payload
     * carries a higher revision than any earlier one, though a single player may see gaps.
     */
    private static final AtomicLong SNAPSHOT_REVISION = new AtomicLong();
    private static boolean registered;

    private PhysicsManagerServerActions() {}

    public static void register() {
        // The flag makes repeated calls do nothing, so each listener is installed once.
        if (registered) return;
        registered = true;
        // Pushes removal progress to the player if they are online: a full snapshot when they may
        // still use the manager, otherwise only a non-blank status message in chat.
        PendingSubLevelDirectoryRemovalService.setProgressListener((server, playerId) -> {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) return;
            String message = PendingSubLevelDirectoryRemovalService.status().message();
            if (canUse(player)) sendSnapshot(player, message, false);
            else if (!message.isBlank()) {
                player.displayClientMessage(Component.literal(message), false);
            }
        });
        // Same pattern for a bring task that finishes after its request returned, with a fixed
        // message.
        PendingSubLevelLoadTeleportService.setDetachedCompletionListener((server, playerId) -> {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) return;
            if (canUse(player)) sendSnapshot(player, "Bring task finished.", false);
            else player.displayClientMessage(Component.literal("Bring task finished."), false);
        });
    }

    public static void handle(ResourceLocation action, ServerPlayer player, CompoundTag data) {
        // Permission is checked before anything is read, so an unauthorized request gets only the
        // unauthorized payload.
        if (!canUse(player)) {
            sendUnauthorized(player);
            return;
        }
        // A null tag becomes an empty one, so handlers read absent keys as defaults and fail on
        // their own checks, for example with "No body was selected."
        CompoundTag safeData = data == null ? new CompoundTag() : data;
        if (REFRESH.equals(action)) {
            // Refresh first flushes sub-level storage; the snapshot then shows the flush message
            // only on failure and an empty status on success.
            SubLevelOperationResult flush = SubLevelStorageFlushService.flush(player.getServer());
            sendSnapshot(player, flush.success() ? "" : flush.message(), false);
        } else if (TELEPORT_PLAYER.equals(action)) {
            handleTeleportPlayer(player, safeData);
        } else if (BRING_GROUP.equals(action)) {
            handleBringGroup(player, safeData);
        } else if (SET_GROUP_STATIC.equals(action)) {
            handleSetGroupStatic(player, safeData);
        } else if (RENAME.equals(action)) {
            handleRename(player, safeData);
        } else if (DELETE_BODY.equals(action)) {
            handleDeleteBody(player, safeData);
        } else if (DELETE_GROUP.equals(action)) {
            handleDeleteGroup(player, safeData);
        } else {
            sendSnapshot(player, "Unknown physics manager action.", false);
        }
    }

    public static boolean canUse(ServerPlayer player) {
        // Requires both the player's own permission check and the manager item in the main hand;
        // this is rechecked before every snapshot.
        return player != null && PhysicsManagerItem.canUse(player)
                && PhysicsManagerItem.is(player.getMainHandItem());
    }

    public static void sendSnapshot(ServerPlayer player) {
        sendSnapshot(player, "", false);
    }

    private static void handleTeleportPlayer(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelRecord> selected = readTarget(player, data);
        if (selected.isEmpty()) return;
        SubLevelRecord target = selected.get();
        // With the group flag set, the selected body only identifies the group: after the
        // signature check the teleport goes to the member with the largest bounding box volume,
        // ties broken by the smallest uuid string.
        if (data.getBoolean("group")) {
            Optional<SubLevelGroupRecord> group = validateGroup(player, target.uuid(), data);
            if (group.isEmpty()) return;
            target = PhysicsManagerAlgorithms.largest(group.get().members(),
                    PhysicsManagerServerActions::volume, record -> record.uuid().toString());
        }
        SubLevelOperationResult result = PendingSubLevelLoadTeleportService
                .requestTeleportPlayerToBody(player, target);
        notify(player, result);
        // This is the only handler that passes closeUi from the result, so the screen closes only
        // after a successful teleport request.
        sendSnapshot(player, result.message(), result.success());
    }

    private static void handleBringGroup(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelGroupRecord> group = validateGroupFromData(player, data);
        if (group.isEmpty()) return;
        // Reading uuid is safe here because validateGroupFromData already rejected data without
        // it; the anchor is passed to the teleport service alongside the group.
        UUID anchorId = data.getUUID("uuid");
        SubLevelOperationResult result = PendingSubLevelLoadTeleportService
                .requestTeleportGroupToPlayerSnapshot(player, group.get(), anchorId);
        notify(player, result);
        sendSnapshot(player, result.message(), false);
    }

    private static void handleSetGroupStatic(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelGroupRecord> group = validateGroupFromData(player, data);
        if (group.isEmpty()) return;
        // An absent key reads as false, which requests dynamic.
        boolean desired = data.getBoolean("static");
        int changed = 0;
        int failed = 0;
        for (SubLevelRecord record : group.get().members()) {
            SubLevelOperationResult result = RuntimeSubLevelStaticService.setStatic(
                    player.getServer(), record.dimension(), record.uuid(), desired);
            // Successes add the service's affected count and failures count members; with 3
            // members where one fails and two report 1 each, the message is "Updated 2 bodies; 1
            // failed."
            if (result.success()) changed += result.affectedSubLevels();
            else failed++;
        }
        // The full-success message counts group members, not the summed affected count.
        String message = failed == 0
                ? "Set " + group.get().members().size() + " bodies to " + (desired ? "static." : "dynamic.")
                : "Updated " + changed + " bodies; " + failed + " failed.";
        sendSnapshot(player, message, false);
    }

    private static void handleRename(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelRecord> target = readTarget(player, data);
        if (target.isEmpty()) return;
        String name = data.getString("name").trim();
        if (name.isEmpty()) {
            sendSnapshot(player, "Name cannot be empty.", false);
            return;
        }
        // Keeps at most the first MAX_NAME_LENGTH chars of the trimmed name, so a 200-char name is
        // stored as its first 128.
        String safeName = name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
        SubLevelOperationResult result = SubLevelManagementService.rename(player.getServer(),
                target.get().uuid(), safeName);
        // Rename reports through the snapshot status only, without the action-bar notice that
        // teleport and bring send.
        sendSnapshot(player, result.message(), false);
    }

    private static void handleDeleteBody(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelRecord> target = readTarget(player, data);
        if (target.isEmpty()) return;
        // Removal of the one selected body is requested along with the player's UUID; the reply
        // carries only the request's message.
        SubLevelOperationResult result = PendingSubLevelDirectoryRemovalService
                .requestTargetedRemoval(player.getServer(), player.getUUID(), List.of(target.get()));
        sendSnapshot(player, result.message(), false);
    }

    private static void handleDeleteGroup(ServerPlayer player, CompoundTag data) {
        Optional<SubLevelGroupRecord> group = validateGroupFromData(player, data);
        if (group.isEmpty()) return;
        // Every member of the validated group is passed for removal, so the set removed matches
        // the membership whose signature the client echoed.
        SubLevelOperationResult result = PendingSubLevelDirectoryRemovalService
                .requestTargetedRemoval(player.getServer(), player.getUUID(), group.get().members());
        sendSnapshot(player, result.message(), false);
    }

    private static Optional<SubLevelRecord> readTarget(ServerPlayer player, CompoundTag data) {
        // Each failure path sends its own snapshot with the reason, so callers simply return when
        // the result is empty.
        if (!data.hasUUID("uuid")) {
            sendSnapshot(player, "No body was selected.", false);
            return Optional.empty();
        }
        // A stale uuid, such as one deleted since the last snapshot, yields the no-longer-exists
        // message.
        Optional<SubLevelRecord> target = SubLevelDirectoryService.find(
                player.getServer(), data.getUUID("uuid"));
        if (target.isEmpty()) sendSnapshot(player, "The selected body no longer exists.", false);
        return target;
    }

    private static Optional<SubLevelGroupRecord> validateGroupFromData(ServerPlayer player, CompoundTag data) {
        // The uuid may be any member of the group; it serves as the anchor for the lookup.
        if (!data.hasUUID("uuid")) {
            sendSnapshot(player, "No group anchor was selected.", false);
            return Optional.empty();
        }
        return validateGroup(player, data.getUUID("uuid"), data);
    }

    // The client must echo the signature it was shown; a mismatch means the group changed since then.
    private static Optional<SubLevelGroupRecord> validateGroup(
            ServerPlayer player, UUID memberId, CompoundTag data) {
        Optional<SubLevelGroupRecord> group = SubLevelGroupService.findGroup(player.getServer(), memberId);
        if (group.isEmpty()) {
            sendSnapshot(player, "The selected group no longer exists.", false);
            return Optional.empty();
        }
        String expected = data.getString("signature");
        String current = PhysicsManagerGroupSignature.compute(group.get());
        // A request without a signature key reads as empty and is rejected outright.
        if (expected.isEmpty() || !current.equals(expected)) {
            sendSnapshot(player, "The group changed; review it and confirm the action again.", false);
            return Optional.empty();
        }
        return group;
    }

    private static void sendUnauthorized(ServerPlayer player) {
        // Carries no bodies or removal data, only the flag, a revision and a status, and adds a
        // red action-bar message from the translation key.
        CompoundTag root = new CompoundTag();
        root.putBoolean("authorized", false);
        root.putLong("revision", SNAPSHOT_REVISION.incrementAndGet());
        root.putString("status", "Creative mode, permission level 2, and the manager in the main hand are required.");
        PacketDistributor.sendToPlayer(player, new PhysicsManagerSnapshotPayload(root));
        player.displayClientMessage(Component.translatable(
                "message.sable_schematic_api.physics_manager.permission"
        ).withStyle(ChatFormatting.RED), true);
    }

    private static void sendSnapshot(ServerPlayer player, String status, boolean closeUi) {
        // Rechecking here covers listener-triggered sends too, since the player may have switched
        // items or lost permission since the request.
        if (!canUse(player)) {
            sendUnauthorized(player);
            return;
        }
        CompoundTag root = new CompoundTag();
        root.putBoolean("authorized", true);
        root.putBoolean("close_ui", closeUi);
        root.putLong("revision", SNAPSHOT_REVISION.incrementAndGet());
        root.putString("status", status == null ? "" : status);
        ListTag bodies = new ListTag();
        // Emits one entry per member of every group, computing each group's signature once and
        // copying it into all its members' entries so the client can echo it back.
        for (SubLevelGroupRecord group : SubLevelGroupService.listAll(player.getServer())) {
            String signature = PhysicsManagerGroupSignature.compute(group);
            for (SubLevelRecord record : group.members()) bodies.add(writeBody(player, record, group, signature));
        }
        root.put("bodies", bodies);
        // Removal progress is included in every authorized snapshot, whether or not a removal is
        // active.
        writeRemovalStatus(root, PendingSubLevelDirectoryRemovalService.status());
        PacketDistributor.sendToPlayer(player, new PhysicsManagerSnapshotPayload(root));
    }

    private static CompoundTag writeBody(
            ServerPlayer player, SubLevelRecord record, SubLevelGroupRecord group, String signature) {
        CompoundTag tag = new CompoundTag();
        Vector3dc position = record.pose().position();
        BoundingBox3dc bounds = record.bounds();
        tag.putUUID("uuid", record.uuid());
        tag.putUUID("group_id", group.groupId());
        tag.putString("signature", signature);
        tag.putString("dimension", record.dimension().location().toString());
        // A null name is written as an empty string so the key is always present.
        tag.putString("name", record.name() == null ? "" : record.name());
        tag.putString("load_state", record.loadState().name());
        // Static state is queried live from the runtime service rather than taken from the record.
        tag.putBoolean("static", RuntimeSubLevelStaticService.isStatic(
                player.getServer(), record.dimension(), record.uuid()));
        tag.putDouble("x", position.x());
        tag.putDouble("y", position.y());
        tag.putDouble("z", position.z());
        tag.putDouble("min_x", bounds.minX());
        tag.putDouble("min_y", bounds.minY());
        tag.putDouble("min_z", bounds.minZ());
        tag.putDouble("max_x", bounds.maxX());
        tag.putDouble("max_y", bounds.maxY());
        tag.putDouble("max_z", bounds.maxZ());
        // Distance is -1 for bodies in another dimension, which distanceComparator sorts last.
        tag.putDouble("distance", distanceToPlayer(player, record, position));
        return tag;
    }

    private static void writeRemovalStatus(
            CompoundTag root, PendingSubLevelDirectoryRemovalService.RemovalStatus status) {
        CompoundTag removal = new CompoundTag();
        removal.putBoolean("active", status.active());
        removal.putInt("total", status.total());
        removal.putInt("completed", status.completed());
        removal.putInt("removed", status.removed());
        removal.putInt("missing", status.missing());
        removal.putInt("load_failures", status.loadFailures());
        removal.putInt("failures", status.failures());
        removal.putInt("unavailable_dimensions", status.unavailableDimensions());
        removal.putString("message", status.message());
        // The current key is omitted while no body is being processed, so readers must check for
        // it.
        if (status.currentId() != null) removal.putUUID("current", status.currentId());
        ListTag targets = new ListTag();
        // Targets are sorted by uuid string so their order is stable between snapshots of the same
        // removal set.
        status.targetIds().stream().sorted(Comparator.comparing(UUID::toString)).forEach(uuid -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("uuid", uuid);
            targets.add(entry);
        });
        removal.put("targets", targets);
        root.put("removal", removal);
    }

    // Returns -1 when the body is in another dimension than the player.
    private static double distanceToPlayer(ServerPlayer player, SubLevelRecord record, Vector3dc position) {
        // Comparing dimension keys first avoids measuring across levels.
        if (!player.serverLevel().dimension().equals(record.dimension())) return -1;
        // The Sable helper returns a squared distance that accounts for sub-levels; the square
        // root turns it into a plain distance.
        return Math.sqrt(Sable.HELPER.distanceSquaredWithSubLevels(player.serverLevel(),
                player.position(), position.x(), position.y(), position.z()));
    }

    private static double volume(SubLevelRecord record) {
        // Adapts a record's bounds to the clamped volume, used as the size measure when picking a
        // group's teleport target.
        BoundingBox3dc bounds = record.bounds();
        return PhysicsManagerAlgorithms.volume(bounds.minX(), bounds.minY(), bounds.minZ(),
                bounds.maxX(), bounds.maxY(), bounds.maxZ());
    }

    private static void notify(ServerPlayer player, SubLevelOperationResult result) {
        // Styles a copy so the result's own component stays unchanged, green on success and red on
        // failure, shown in the action bar.
        player.displayClientMessage(result.asComponent().copy().withStyle(
                result.success() ? ChatFormatting.GREEN : ChatFormatting.RED), true);
    }
}
