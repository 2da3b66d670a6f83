/*
 * Keeps the client's whole physics-manager state in static fields. handleSnapshot rebuilds the
 * grouped bodies from each server snapshot and prunes expanded groups, name drafts and the details
 * selection that no longer match a body. It then bumps revision counters that screens can compare
 * to decide when to rebuild. The request methods only pack NBT and send an action payload, so
 * their results arrive later in a new snapshot. Highlighting outlines bodies for a limited time
 * that the tick listener ends, and logging out resets everything; register must run before either
 * listener fires.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

import dev.fenrivo.sableschematicapi.network.PhysicsManagerActionPayload;
import dev.fenrivo.sableschematicapi.network.PhysicsManagerSnapshotPayload;
import dev.fenrivo.sableschematicapi.survival.camera.client.CameraBodyOutlineRenderer;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerAlgorithms;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerServerActions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side projection and outbound actions for one physics-manager UI session. */
public final class PhysicsManagerClientSession {
    /**
     * Keyed by group id in the order each group first appears in the snapshot; it is replaced
     * wholesale by each authorized snapshot.
     */
    private static final Map<UUID, PhysicsManagerGroup> GROUPS = new LinkedHashMap<>();
    /**
     * Ids of group cards the user has opened; they survive snapshots but are trimmed to groups
     * that still exist.
     */
    private static final Set<UUID> EXPANDED = new LinkedHashSet<>();
    /**
     * Unsent rename text per body id, kept across snapshots until that body disappears or the
     * player logs out.
     */
    private static final Map<UUID, String> NAME_DRAFTS = new LinkedHashMap<>();
    private static PhysicsManagerSortMode sortMode = PhysicsManagerSortMode.DISTANCE;
    private static PhysicsManagerRemovalProgress removal = PhysicsManagerRemovalProgress.IDLE;
    private static Component status =
            Component.translatable("gui.sable_schematic_api.physics_manager.ready");
    /**
     * Copied verbatim from the server, even on unauthorized snapshots.
     */
    private static long snapshotRevision;
    /**
     * Bumped when the group list, its order or card expansion changes; viewRevision is bumped for
     * these and also for status or details-panel changes.
     */
    private static long listRevision;
    private static long viewRevision;
    /**
     * A fraction between 0 and 1, kept in range by setScroll.
     */
    private static float scroll;
    /**
     * Body shown in the details panel; closeDetails clears only detailsOpen, so this id stays set
     * until the body vanishes or a reset.
     */
    private static UUID detailsBody;
    private static boolean detailsOpen;
    /**
     * Game time at which the outline highlight ends; 0 means no highlight is pending.
     */
    private static long highlightUntil;
    /**
     * Makes register idempotent so the listeners are not added twice.
     */
    private static boolean registered;

    private PhysicsManagerClientSession() {}

    public static void register() {
        if (registered) return;
        registered = true;
        NeoForge.EVENT_BUS.addListener(PhysicsManagerClientSession::onClientTick);
        NeoForge.EVENT_BUS.addListener(PhysicsManagerClientSession::onLoggingOut);
    }

    public static void handleSnapshot(PhysicsManagerSnapshotPayload payload) {
        CompoundTag root = payload.data();
        snapshotRevision = root.getLong("revision");
        // An unauthorized snapshot shows the server's message in red and closes the screen, but
        // leaves the previously received groups untouched and bumps only viewRevision.
        if (!root.getBoolean("authorized")) {
            status = Component.literal(root.getString("status")).withStyle(ChatFormatting.RED);
            closeScreen();
            ++viewRevision;
            return;
        }
        Map<UUID, List<PhysicsManagerBodyEntry>> members = new LinkedHashMap<>();
        ListTag list = root.getList("bodies", Tag.TAG_COMPOUND);
        for (Tag raw : list) {
            // Entries that are not compounds or lack either UUID are skipped silently, because
            // read would need both.
            if (!(raw instanceof CompoundTag tag)
                    || !tag.hasUUID("uuid") || !tag.hasUUID("group_id")) continue;
            PhysicsManagerBodyEntry entry = PhysicsManagerBodyEntry.read(tag);
            members.computeIfAbsent(entry.groupId(), ignored -> new ArrayList<>()).add(entry);
        }
        GROUPS.clear();
        for (var entry : members.entrySet()) {
            List<PhysicsManagerBodyEntry> bodies = entry.getValue();
            if (!bodies.isEmpty()) {
                // The group's signature comes from the first body in snapshot order; the group
                // constructor then re-sorts the members.
                GROUPS.put(entry.getKey(), new PhysicsManagerGroup(
                        entry.getKey(), bodies.getFirst().signature(), bodies));
            }
        }
        // These pruning steps must follow the rebuild, since findBody searches the new GROUPS.
        EXPANDED.retainAll(GROUPS.keySet());
        NAME_DRAFTS.keySet().removeIf(id -> findBody(id).isEmpty());
        if (detailsBody != null && findBody(detailsBody).isEmpty()) {
            detailsBody = null;
            detailsOpen = false;
        }
        // Read before the status is chosen so the deletion counters can feed the message.
        removal = PhysicsManagerRemovalProgress.read(root);
        String message = root.getString("status");
        // Priority is the server's message, then deletion progress as completed out of total, then
        // the loaded count. That count is the raw list size, so five entries with one lacking a
        // group_id still report five.
        if (!message.isBlank()) status = Component.literal(message);
        else if (removal.active()) {
            status = Component.translatable(
                    "gui.sable_schematic_api.physics_manager.deleting",
                    removal.completed(), removal.total());
        } else {
            status = Component.translatable(
                    "gui.sable_schematic_api.physics_manager.loaded", list.size());
        }
        ++viewRevision;
        ++listRevision;
        // Closing comes after the counters are bumped, so the close request follows the fully
        // applied snapshot.
        if (root.getBoolean("close_ui")) closeScreen();
    }

    public static void requestRefresh() {
        send(PhysicsManagerServerActions.REFRESH, new CompoundTag());
        // Shown at once as feedback; the next snapshot replaces it.
        status = Component.translatable("gui.sable_schematic_api.physics_manager.refreshing");
    }

    public static void requestTeleportPlayer(PhysicsManagerBodyEntry body,
                                             PhysicsManagerGroup group, boolean wholeGroup) {
        // The server receives the chosen body as anchor plus the group signature, and the group
        // flag picks whole-group or single-body teleport.
        CompoundTag data = groupData(group, body.uuid());
        data.putBoolean("group", wholeGroup);
        send(PhysicsManagerServerActions.TELEPORT_PLAYER, data);
    }

    public static void requestBringGroup(PhysicsManagerGroup group, PhysicsManagerBodyEntry anchor) {
        send(PhysicsManagerServerActions.BRING_GROUP, groupData(group, anchor.uuid()));
    }

    public static void requestSetStatic(PhysicsManagerGroup group, PhysicsManagerBodyEntry anchor) {
        CompoundTag data = groupData(group, anchor.uuid());
        // Asks for the opposite of the current aggregate: a STATIC group sends false, while
        // DYNAMIC or MIXED sends true.
        data.putBoolean("static", group.staticState().nextTarget());
        send(PhysicsManagerServerActions.SET_GROUP_STATIC, data);
    }

    public static void requestRename(PhysicsManagerBodyEntry body, String name) {
        CompoundTag data = new CompoundTag();
        data.putUUID("uuid", body.uuid());
        // A null name is sent as an empty string.
        data.putString("name", name == null ? "" : name);
        send(PhysicsManagerServerActions.RENAME, data);
    }

    public static void requestDeleteBody(PhysicsManagerBodyEntry body) {
        CompoundTag data = new CompoundTag();
        data.putUUID("uuid", body.uuid());
        send(PhysicsManagerServerActions.DELETE_BODY, data);
    }

    public static void requestDeleteGroup(PhysicsManagerGroup group) {
        // Uses the first member in display-name order as anchor, which needs at least one member;
        // groups built by handleSnapshot always have one.
        send(PhysicsManagerServerActions.DELETE_GROUP,
                groupData(group, group.members().getFirst().uuid()));
    }

    public static boolean highlightBody(PhysicsManagerBodyEntry body) {
        return highlight(List.of(body));
    }

    public static boolean highlightGroup(PhysicsManagerGroup group) {
        return highlight(group.members());
    }

    /**
     * Only loaded bodies in the player's current dimension are passed to the renderer; for a group
     * of three with two loaded here, two ids go in and the message cites the renderer's count
     * against all three.
     */
    private static boolean highlight(List<PhysicsManagerBodyEntry> bodies) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return false;
        String currentDimension = minecraft.level.dimension().location().toString();
        Set<UUID> ids = new LinkedHashSet<>();
        for (PhysicsManagerBodyEntry body : bodies) {
            if (body.loaded() && currentDimension.equals(body.dimension())) ids.add(body.uuid());
        }
        int visible = CameraBodyOutlineRenderer.updateManager(ids);
        // When nothing can be outlined, the renderer is cleared, the reason is shown as status and
        // the screen stays open.
        if (visible <= 0) {
            CameraBodyOutlineRenderer.updateManager(Set.of());
            status = Component.translatable("gui.sable_schematic_api.physics_manager.highlight_none");
            ++viewRevision;
            return false;
        }
        // One hundred game ticks from now; onClientTick clears the outline once this time is
        // reached.
        highlightUntil = minecraft.level.getGameTime() + 100L;
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(
                    Component.translatable("gui.sable_schematic_api.physics_manager.highlighted",
                            visible, bodies.size()).withStyle(ChatFormatting.GREEN), true);
        }
        // The screen closes so the outlined bodies in the world can be seen.
        closeScreen();
        return true;
    }

    private static CompoundTag groupData(PhysicsManagerGroup group, UUID anchor) {
        CompoundTag data = new CompoundTag();
        data.putUUID("uuid", anchor);
        data.putString("signature", group.signature());
        return data;
    }

    private static void send(ResourceLocation action, CompoundTag data) {
        PacketDistributor.sendToServer(new PhysicsManagerActionPayload(action, data));
    }

    /**
     * Name order uses each group's representative name and distance order uses its nearest body;
     * the group id string breaks ties either way. An unmodifiable copy is returned.
     */
    public static List<PhysicsManagerGroup> sortedGroups() {
        List<PhysicsManagerGroup> result = new ArrayList<>(GROUPS.values());
        if (sortMode == PhysicsManagerSortMode.NAME) {
            result.sort(PhysicsManagerAlgorithms.nameComparator(
                    PhysicsManagerGroup::representativeName, group -> group.groupId().toString()));
        } else {
            result.sort(PhysicsManagerAlgorithms.distanceComparator(
                    PhysicsManagerGroup::distance, group -> group.groupId().toString()));
        }
        return List.copyOf(result);
    }

    public static Optional<PhysicsManagerGroup> findGroup(UUID id) {
        return Optional.ofNullable(GROUPS.get(id));
    }

    /**
     * Linear scan over every member of every group; the first group containing the body wins.
     */
    public static Optional<PhysicsManagerGroup> groupForBody(UUID bodyId) {
        return GROUPS.values().stream().filter(group -> group.members()
                .stream().anyMatch(body -> body.uuid().equals(bodyId))).findFirst();
    }

    public static Optional<PhysicsManagerBodyEntry> findBody(UUID id) {
        if (id == null) return Optional.empty();
        return GROUPS.values().stream()
                .flatMap(group -> group.members().stream())
                .filter(body -> id.equals(body.uuid())).findFirst();
    }

    public static void toggleExpanded(UUID groupId) {
        // A failed add means the id was present, so the call flips the card's state.
        if (!EXPANDED.add(groupId)) EXPANDED.remove(groupId);
        ++viewRevision;
        ++listRevision;
    }

    public static boolean isExpanded(UUID groupId) { return EXPANDED.contains(groupId); }
    public static PhysicsManagerSortMode sortMode() { return sortMode; }

    public static void setSortMode(PhysicsManagerSortMode value) {
        // Null falls back to DISTANCE, and an unchanged mode returns early without bumping the
        // counters.
        PhysicsManagerSortMode safe = value == null ? PhysicsManagerSortMode.DISTANCE : value;
        if (safe == sortMode) return;
        sortMode = safe;
        ++viewRevision;
        ++listRevision;
    }

    public static void openDetails(PhysicsManagerBodyEntry body) {
        detailsBody = body.uuid();
        detailsOpen = true;
        // putIfAbsent keeps an edit in progress when the same body's details are reopened.
        NAME_DRAFTS.putIfAbsent(body.uuid(), body.name() == null ? "" : body.name());
        ++viewRevision;
    }

    public static void closeDetails() {
        if (detailsOpen) {
            detailsOpen = false;
            ++viewRevision;
        }
    }

    public static UUID detailsBody() { return detailsBody; }
    public static boolean detailsOpen() { return detailsOpen; }
    /**
     * Falls back to the body's current name without storing it, so only setNameDraft creates a
     * draft.
     */
    public static String nameDraft(PhysicsManagerBodyEntry body) {
        return NAME_DRAFTS.getOrDefault(body.uuid(), body.name() == null ? "" : body.name());
    }

    public static void setNameDraft(UUID bodyId, String value) {
        if (bodyId != null) NAME_DRAFTS.put(bodyId, value == null ? "" : value);
    }

    public static PhysicsManagerRemovalProgress removal() { return removal; }
    /**
     * True only while a deletion task is active and lists this body among its targets.
     */
    public static boolean isDeleting(UUID bodyId) {
        return removal.active() && bodyId != null && removal.targets().contains(bodyId);
    }

    public static Component status() { return status; }
    public static long snapshotRevision() { return snapshotRevision; }
    public static long viewRevision() { return viewRevision; }
    public static long listRevision() { return listRevision; }
    public static float scroll() { return scroll; }

    public static void setScroll(float value) {
        // Values outside 0 to 1 are pinned to the nearest end, so 1.4 becomes 1.
        scroll = Math.clamp(value, 0f, 1f);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The outline is also cleared when the level is gone, so a highlight does not outlive the
        // world it was made in.
        if (highlightUntil > 0L
                && (minecraft.level == null || minecraft.level.getGameTime() >= highlightUntil)) {
            highlightUntil = 0L;
            CameraBodyOutlineRenderer.updateManager(Set.of());
        }
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /**
     * The view and list counters are bumped instead of zeroed, so any open view still sees a
     * change; only snapshotRevision returns to 0.
     */
    private static void reset() {
        GROUPS.clear();
        EXPANDED.clear();
        NAME_DRAFTS.clear();
        sortMode = PhysicsManagerSortMode.DISTANCE;
        removal = PhysicsManagerRemovalProgress.IDLE;
        status = Component.translatable("gui.sable_schematic_api.physics_manager.ready");
        snapshotRevision = 0L;
        ++viewRevision;
        ++listRevision;
        scroll = 0f;
        detailsBody = null;
        detailsOpen = false;
        highlightUntil = 0L;
        CameraBodyOutlineRenderer.updateManager(Set.of());
    }

    private static void closeScreen() {
        Minecraft.getInstance().setScreen(null);
    }
}
