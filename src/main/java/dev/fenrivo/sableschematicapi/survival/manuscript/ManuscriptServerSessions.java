/*
 * Keeps one server-side editing session per player for a blueprint manuscript held in a hand. A
 * session is opened by "begin" and tied to a random token; every later control action or upload
 * chunk must carry that token. Sessions live in a static map keyed by player UUID. An upload
 * streams in-order chunks to a staging file. finishUpload then checks the SHA-256 and the
 * contents, and either commits, reports the blueprint unchanged, or asks the client to confirm
 * overwriting the stored hash. Sessions end on close or cancel, timeout, logout, death, server
 * stop, or when the held stack changes, and ending one deletes any staging file.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.network.ManuscriptControlPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptDownloadChunkPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptResultPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptUploadChunkPayload;
import dev.fenrivo.sableschematicapi.survival.camera.CameraConfig;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ManuscriptServerSessions {
    /**
     * Idle limit measured against lastActivityTick, which touch refreshes; at the normal 20 ticks
     * per second this is two minutes.
     */
    private static final long TIMEOUT_TICKS = 2_400L;
    /**
     * At most one session per player, because begin closes any existing entry before it puts a new
     * one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private ManuscriptServerSessions() {
    }

    /**
     * "begin" skips the token check because no session exists yet. Every other action needs a live
     * session, or it gets session_invalid echoing the client's own token. An exception thrown by
     * an action is reported as io_error and leaves the session open.
     */
    public static void handleControl(ServerPlayer player,
                                     ManuscriptControlPayload payload) {
        if ("begin".equals(payload.action())) {
            begin(player, payload.hand());
            return;
        }

        Session session = validSession(player, payload.token());
        if (session == null) {
            send(player, payload.action(), false, "session_invalid",
                 payload.token(), new CompoundTag());
            return;
        }
        // Activity is refreshed only after validation, so requests with a stale or wrong token
        // never extend a session.
        session.touch(player);

        try {
            switch (payload.action()) {
                case "begin_upload" -> beginUpload(player, session, payload.data());
                case "confirm_overwrite" ->
                    confirmOverwrite(player, session, payload.data());
                case "rotate_left" -> rotate(player, session, false);
                case "rotate_right" -> rotate(player, session, true);
                case "discard" -> discard(player, session);
                case "cancel_upload" -> cancelUpload(player, session);
                case "details" -> sendDetails(player, session,
                                              payload.data().getString("cached_sha256"));
                case "close", "cancel" -> close(player.getUUID());
                default -> send(player, payload.action(), false,
                                "unknown_action", session.token, new CompoundTag());
            }
        } catch (IOException | RuntimeException exception) {
            SableSchematicApi.LOGGER.warn(
                    "Manuscript action {} failed for {}",
                    payload.action(), player.getScoreboardName(), exception);
            send(player, payload.action(), false, "io_error",
                 session.token, new CompoundTag());
        }
    }

    /**
     * Chunks must carry the current session token and the active transfer id. Their index must
     * equal nextChunk, and their length must be between 1 and MAX_CHUNK_BYTES. Any deviation
     * aborts the whole upload and deletes the staging file, so the client has to start again with
     * begin_upload.
     */
    public static void handleUploadChunk(ServerPlayer player,
                                         ManuscriptUploadChunkPayload payload) {
        Session session = validSession(player, payload.token());
        if (session == null || session.upload == null
                || !session.upload.transferId.equals(payload.transferId())) {
            send(player, "upload", false, "transfer_invalid",
                 payload.token(), new CompoundTag());
            return;
        }
        session.touch(player);

        Upload upload = session.upload;
        if (payload.index() != upload.nextChunk
                || payload.data().length == 0
                || payload.data().length > ManuscriptUploadChunkPayload.MAX_CHUNK_BYTES) {
            failUpload(player, session, "chunk_out_of_order");
            return;
        }
        // Rejects overshoot before writing. For example, with totalBytes 1000 and 900 received, a
        // 200-byte chunk fails with upload_too_large.
        if (upload.receivedBytes + payload.data().length
                > upload.totalBytes) {
            failUpload(player, session, "upload_too_large");
            return;
        }

        try (OutputStream output = Files.newOutputStream(
                upload.staging, StandardOpenOption.APPEND)) {
            output.write(payload.data());
        } catch (IOException exception) {
            failUpload(player, session, "io_error");
            return;
        }

        // Counters advance only after the bytes are on disk, so receivedBytes always matches what
        // the staging file holds.
        upload.receivedBytes += payload.data().length;
        upload.nextChunk++;
        // Exact equality ends the transfer; the check above guarantees the count can never step
        // past totalBytes.
        if (upload.receivedBytes == upload.totalBytes) {
            finishUpload(player, session);
        }
    }

    /**
     * Sweeps out sessions idle longer than TIMEOUT_TICKS and deletes their staging files. It uses
     * the same comparison as validSession, so a session that validSession would refuse is also
     * removed here.
     */
    public static void tick(ServerTickEvent.Post event) {
        long current = event.getServer().getTickCount();
        SESSIONS.entrySet().removeIf(entry -> {
            if (current - entry.getValue().lastActivityTick <= TIMEOUT_TICKS) {
                return false;
            }
            entry.getValue().cleanup();
            return true;
        });
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        SESSIONS.values().forEach(Session::cleanup);
        SESSIONS.clear();
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        close(event.getEntity().getUUID());
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            close(player.getUUID());
        }
    }

    /**
     * Any hand name other than "off_hand" selects the main hand.
     */
    private static void begin(ServerPlayer player, String handName) {
        InteractionHand hand = "off_hand".equals(handName)
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get())) {
            send(player, "begin", false, "not_holding_manuscript",
                 null, new CompoundTag());
            return;
        }
        // Closing first deletes a previous session's staging file, so re-opening never leaves an
        // orphaned upload behind.
        close(player.getUUID());
        // The exact ItemStack instance is kept; validSession later compares by reference, so
        // swapping or replacing the stack ends the session.
        Session session = new Session(UUID.randomUUID(), hand, stack,
                                      player.server.getTickCount());
        SESSIONS.put(player.getUUID(), session);
        send(player, "begin", true, "ok", session.token, stateTag(BlueprintManuscriptItem.state(stack)));
    }

    /**
     * Refused while the manuscript is already filled. The name is trimmed and must not be blank,
     * total_bytes must be between 1 and the configured maximum, and the hash must be 64 hex
     * characters after lowercasing. A pending upload is discarded and replaced, and its staging
     * file is deleted.
     */
    private static void beginUpload(ServerPlayer player, Session session,
                                    CompoundTag data) throws IOException {
        if (BlueprintManuscriptItem.state(session.stackReference).isFilled()) {
            send(player, "begin_upload", false, "manuscript_filled",
                 session.token, new CompoundTag());
            return;
        }
        String name = data.getString("name").trim();
        int totalBytes = data.getInt("total_bytes");
        String sha256 = data.getString("sha256").toLowerCase(Locale.ROOT);
        if (name.isBlank() || totalBytes <= 0
                || totalBytes > CameraConfig.MAX_MANUSCRIPT_UPLOAD_BYTES.get()
                || !sha256.matches("[0-9a-f]{64}")) {
            send(player, "begin_upload", false, "upload_invalid",
                 session.token, new CompoundTag());
            return;
        }
        if (session.upload != null) {
            session.upload.cleanup();
        }

        UUID transferId = UUID.randomUUID();
        BlueprintAlias alias = new BlueprintAlias(
                player.getUUID(), player.getGameProfile().getName(), name);
        // Records the stored blueprint's hash at start; finishUpload reads it again before
        // deciding, so this value is only a starting point.
        String targetSha = BlueprintWorldStore.currentSha256(
                player.server, alias);
        Path staging = BlueprintWorldStore.newStagingPath(
                player.server, player.getUUID(), transferId);
        session.upload = new Upload(transferId, alias, staging, totalBytes,
                                    sha256, targetSha);
        SableSchematicApi.LOGGER.info(
                "Started manuscript upload {} for {} ({} bytes, sha256={})",
                transferId, player.getScoreboardName(), totalBytes,
                sha256.substring(0, 12));
        CompoundTag result = new CompoundTag();
        result.putUUID("transfer_id", transferId);
        send(player, "begin_upload", true, "ready", session.token, result);
    }

    /**
     * Steps run in order. First the staging file's hash must equal the declared hash, and inspect
     * must accept its contents. Then the stored hash decides the outcome: an empty hash commits
     * directly, an equal hash deletes the staging file and fills the manuscript as "unchanged",
     * and a different hash is recorded and sent back for confirmation. Any exception deletes the
     * staging file and replies blueprint_invalid.
     */
    private static void finishUpload(ServerPlayer player, Session session) {
        Upload upload = session.upload;
        try {
            String actualSha = BlueprintWorldStore.sha256(upload.staging);
            if (!actualSha.equals(upload.uploadSha256)) {
                failUpload(player, session, "sha256_mismatch");
                return;
            }
            BlueprintWorldStore.inspect(upload.staging);
            String currentTargetSha = BlueprintWorldStore.currentSha256(
                    player.server, upload.alias);
            if (currentTargetSha.isEmpty()) {
                commitAndFill(player, session);
                return;
            }
            if (currentTargetSha.equals(upload.uploadSha256)) {
                BlueprintWorldStore.deleteStaging(upload.staging);
                fill(player, session, upload.alias);
                session.upload = null;
                send(player, "upload_complete", true, "unchanged",
                     session.token,
                     stateTag(BlueprintManuscriptItem.state(session.stackReference)));
                return;
            }
            // The upload stays attached with receivedBytes equal to totalBytes, which is exactly
            // what confirmOverwrite requires before it will commit.
            upload.expectedTargetSha256 = currentTargetSha;
            SableSchematicApi.LOGGER.info(
                    "Manuscript upload {} requires overwrite confirmation for {}/{}",
                    upload.transferId, upload.alias.ownerId(),
                    upload.alias.blueprintName());
            CompoundTag result = new CompoundTag();
            result.putUUID("transfer_id", upload.transferId);
            result.putString("expected_target_sha256", currentTargetSha);
            send(player, "overwrite_required", true, "confirm",
                 session.token, result);
        } catch (IOException | RuntimeException exception) {
            SableSchematicApi.LOGGER.warn(
                    "Failed completing manuscript upload for {}",
                    player.getScoreboardName(), exception);
            failUpload(player, session, "blueprint_invalid");
        }
    }

    /**
     * The client must echo the transfer id and the hash it was shown. That hash must equal both
     * the recorded expected hash and the store's current hash. Otherwise the current hash becomes
     * the new expected value and is sent back as target_changed. For example, shown hash A while
     * the store now holds B, the reply carries B, and a second confirmation carrying B commits if
     * the store still holds B.
     */
    private static void confirmOverwrite(ServerPlayer player, Session session,
                                         CompoundTag data) throws IOException {
        Upload upload = session.upload;
        // Only a finished upload, whose hash and contents finishUpload has checked, can be
        // confirmed.
        if (upload == null || upload.receivedBytes != upload.totalBytes
                || !data.hasUUID("transfer_id")
                || !upload.transferId.equals(data.getUUID("transfer_id"))) {
            send(player, "confirm_overwrite", false, "transfer_invalid",
                 session.token, new CompoundTag());
            return;
        }
        String expected = data.getString("expected_target_sha256");
        String current = BlueprintWorldStore.currentSha256(
                player.server, upload.alias);
        if (!expected.equals(upload.expectedTargetSha256)
                || !current.equals(expected)) {
            upload.expectedTargetSha256 = current;
            CompoundTag result = new CompoundTag();
            result.putUUID("transfer_id", upload.transferId);
            result.putString("expected_target_sha256", current);
            send(player, "overwrite_required", false, "target_changed",
                 session.token, result);
            return;
        }
        commitAndFill(player, session);
    }

    /**
     * Commits the staging file under the alias, then fills the stack. The upload is cleared only
     * after both succeed, and the reply carries the new filled state.
     */
    private static void commitAndFill(ServerPlayer player, Session session)
            throws IOException {
        Upload upload = session.upload;
        BlueprintWorldStore.commit(upload.staging, player.server, upload.alias);
        fill(player, session, upload.alias);
        SableSchematicApi.LOGGER.info(
                "Committed manuscript upload {} for {}/{} (sha256={})",
                upload.transferId, upload.alias.ownerId(),
                upload.alias.blueprintName(),
                upload.uploadSha256.substring(0, 12));
        session.upload = null;
        send(player, "upload_complete", true, "saved", session.token,
             stateTag(BlueprintManuscriptItem.state(session.stackReference)));
    }

    /**
     * Re-validates the session because the stack may have moved while chunks were arriving. The
     * IOException is turned into an error reply by the caller.
     */
    private static void fill(ServerPlayer player, Session session,
                             BlueprintAlias alias) throws IOException {
        if (validSession(player, session.token) == null) {
            throw new IOException("Manuscript moved before upload completion.");
        }
        BlueprintManuscriptItem.setState(session.stackReference,
                BlueprintManuscriptState.filled(alias));
    }

    /**
     * Only a filled manuscript can rotate; the new rotation is written back to the same stack
     * instance.
     */
    private static void rotate(ServerPlayer player, Session session,
                               boolean clockwise) {
        BlueprintManuscriptState state = BlueprintManuscriptItem.state(
                session.stackReference);
        if (!state.isFilled()) {
            send(player, "rotate", false, "manuscript_empty",
                 session.token, new CompoundTag());
            return;
        }
        BlueprintManuscriptState rotated = clockwise
                ? state.rotateClockwise()
                : state.rotateCounterClockwise();
        BlueprintManuscriptItem.setState(session.stackReference, rotated);
        send(player, "rotate", true, "ok",
             session.token, stateTag(rotated));
    }

    /**
     * Empties the manuscript whatever its state and drops any pending upload with its staging
     * file.
     */
    private static void discard(ServerPlayer player, Session session) {
        BlueprintManuscriptItem.setState(session.stackReference,
                                         BlueprintManuscriptState.EMPTY);
        if (session.upload != null) {
            session.upload.cleanup();
            session.upload = null;
        }
        send(player, "discard", true, "ok", session.token,
             stateTag(BlueprintManuscriptState.EMPTY));
    }

    private static void cancelUpload(ServerPlayer player, Session session) {
        if (session.upload != null) {
            session.upload.cleanup();
            session.upload = null;
        }
        send(player, "cancel_upload", true, "ok",
             session.token, new CompoundTag());
    }

    /**
     * An empty manuscript gives manuscript_empty, and an alias that cannot be inspected gives
     * blueprint_missing together with the state. A matching cached hash gets details_not_modified.
     * Otherwise the state, hash, author, description, summary counts and optional preview are
     * written as GZIP-compressed NBT and sent in chunks.
     */
    private static void sendDetails(ServerPlayer player, Session session,
                                    String cachedSha256) throws IOException {
        BlueprintManuscriptState state = BlueprintManuscriptItem.state(
                session.stackReference);
        if (state.alias().isEmpty()) {
            send(player, "details", false, "manuscript_empty",
                 session.token, new CompoundTag());
            return;
        }

        BlueprintAlias alias = state.alias().orElseThrow();
        BlueprintDocument document;
        try {
            document = BlueprintWorldStore.inspect(player.server, alias);
        } catch (IOException exception) {
            send(player, "details", false, "blueprint_missing",
                 session.token, stateTag(state));
            return;
        }
        if (document.sha256().equals(cachedSha256)) {
            CompoundTag result = stateTag(state);
            result.putString("sha256", document.sha256());
            send(player, "details_not_modified", true, "ok",
                 session.token, result);
            return;
        }

        CompoundTag detail = stateTag(state);
        detail.putString("sha256", document.sha256());
        detail.putString("author", document.author());
        detail.putString("description", document.description());
        CompoundTag summary = new CompoundTag();
        summary.putInt("sub_levels", document.summary().subLevels());
        summary.putInt("blocks", document.summary().blocks());
        summary.putInt("block_entity_tags",
                       document.summary().blockEntityTags());
        summary.putInt("entities", document.summary().entities());
        detail.put("summary", summary);
        if (document.preview() != null) {
            detail.put("preview", document.preview().save());
        }
        byte[] bytes;
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            NbtIo.writeCompressed(detail, output);
            bytes = output.toByteArray();
        }
        sendDownload(player, session.token, document.sha256(), bytes);
    }

    /**
     * Splits the bytes into 256 KiB chunks, rounding the count up with a minimum of one, so empty
     * data still sends a single chunk. For example, 600000 bytes gives (600000 + 262143) / 262144
     * = 3 chunks of 262144, 262144 and 75712 bytes. Each chunk carries the total count, total
     * length and hash, and each download gets a fresh transfer id.
     */
    private static void sendDownload(ServerPlayer player, UUID token,
                                     String sha256, byte[] bytes) {
        UUID transferId = UUID.randomUUID();
        int chunkSize = 262144;
        int totalChunks = Math.max(
                1, (bytes.length + chunkSize - 1) / chunkSize);
        for (int index = 0; index < totalChunks; index++) {
            int start = index * chunkSize;
            int end = Math.min(bytes.length, start + chunkSize);
            PacketDistributor.sendToPlayer(player,
                    new ManuscriptDownloadChunkPayload(
                            token, transferId, index, totalChunks,
                            bytes.length, sha256,
                            Arrays.copyOfRange(bytes, start, end)));
        }
    }

    /**
     * Returns null when there is no session, when the token is null or different, or when the
     * session has been idle past the timeout. If the hand no longer holds the same stack instance,
     * or that stack is no longer a manuscript, the session is also closed.
     */
    private static Session validSession(ServerPlayer player, UUID token) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || token == null
                || !session.token.equals(token)
                || player.server.getTickCount() - session.lastActivityTick
                > TIMEOUT_TICKS) {
            return null;
        }
        ItemStack held = player.getItemInHand(session.hand);
        if (held != session.stackReference
                || !held.is(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get())) {
            close(player.getUUID());
            return null;
        }
        return session;
    }

    /**
     * Owner and blueprint name fields appear only when the state has an alias; filled and rotation
     * are always present.
     */
    private static CompoundTag stateTag(BlueprintManuscriptState state) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("filled", state.isFilled());
        tag.putInt("rotation", state.rotation().degrees());
        state.alias().ifPresent(alias -> {
            tag.putUUID("owner_id", alias.ownerId());
            tag.putString("owner_name", alias.ownerName());
            tag.putString("blueprint_name", alias.blueprintName());
        });
        return tag;
    }

    /**
     * Always replies with action "upload" whatever step failed; the session itself stays open for
     * a new begin_upload.
     */
    private static void failUpload(ServerPlayer player, Session session,
                                   String reason) {
        if (session.upload != null) {
            session.upload.cleanup();
            session.upload = null;
        }
        send(player, "upload", false, reason, session.token,
             new CompoundTag());
    }

    /**
     * Safe to call repeatedly; a missing entry is simply ignored.
     */
    private static void close(UUID playerId) {
        Session removed = SESSIONS.remove(playerId);
        if (removed != null) {
            removed.cleanup();
        }
    }

    private static void send(ServerPlayer player, String action,
                             boolean success, String reason, UUID token,
                             CompoundTag data) {
        PacketDistributor.sendToPlayer(player,
                new ManuscriptResultPayload(action, success, reason,
                                            token, data));
    }

    /**
     * Per-player state: the token clients must echo, the hand and exact stack being edited, the
     * last activity tick, and at most one pending upload.
     */
    private static final class Session {
        private final UUID token;
        private final InteractionHand hand;
        private final ItemStack stackReference;
        private long lastActivityTick;
        private Upload upload;

        private Session(UUID token, InteractionHand hand,
                        ItemStack stackReference, long lastActivityTick) {
            this.token = token;
            this.hand = hand;
            this.stackReference = stackReference;
            this.lastActivityTick = lastActivityTick;
        }

        private void touch(ServerPlayer player) {
            lastActivityTick = player.server.getTickCount();
        }

        private void cleanup() {
            if (upload != null) {
                upload.cleanup();
                upload = null;
            }
        }
    }

    /**
     * Progress of one upload. expectedTargetSha256 is the stored hash the client must confirm
     * before an overwrite commits.
     */
    private static final class Upload {
        private final UUID transferId;
        private final BlueprintAlias alias;
        private final Path staging;
        private final int totalBytes;
        private final String uploadSha256;
        private int receivedBytes;
        private int nextChunk;
        private String expectedTargetSha256;

        private Upload(UUID transferId, BlueprintAlias alias, Path staging,
                       int totalBytes, String uploadSha256,
                       String expectedTargetSha256) {
            this.transferId = transferId;
            this.alias = alias;
            this.staging = staging;
            this.totalBytes = totalBytes;
            this.uploadSha256 = uploadSha256;
            this.expectedTargetSha256 = expectedTargetSha256;
        }

        private void cleanup() {
            BlueprintWorldStore.deleteStaging(staging);
        }
    }
}
