/*
 * Runs the client side of the blueprint manuscript workflow, with all state held in static fields.
 * begin sends a control payload naming the hand, and the server's "begin" result supplies the
 * session token and opens the UI. Every later action goes through send, and a result is ignored
 * unless its token matches the current one. Uploads are read, hashed and announced, and their
 * chunks are sent once the server returns a transfer id. Download chunks are assembled in order,
 * then decoded into the preview cache. Network callbacks are moved onto the client thread, and
 * revision rises on each visible change so renderers can notice updates.
 */
package dev.fenrivo.sableschematicapi.survival.manuscript.client;

import dev.fenrivo.sableschematicapi.network.ManuscriptControlPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptDownloadChunkPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptResultPayload;
import dev.fenrivo.sableschematicapi.network.ManuscriptUploadChunkPayload;
import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.QuarterTurn;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ui.BlueprintManuscriptUiRenderer;
import dev.fenrivo.sableschematicapi.tool.client.storage.BlueprintToolLocalFiles;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Client-side state machine for the server-mediated blueprint manuscript workflow. */
public final class ManuscriptClientSession {

    /**
     * Caps the declared size of a download at 64 MiB; the same figure limits the NBT accounter
     * when the finished download is decoded.
     */
    private static final int MAX_DOWNLOAD_BYTES = 64 * 1024 * 1024;

    private static InteractionHand hand = InteractionHand.MAIN_HAND;
    /**
     * Token issued by the server's "begin" result; while it is null, send drops every action and
     * all results other than "begin" are ignored.
     */
    private static UUID token;
    private static ScreenState state = ScreenState.EMPTY;
    private static RemoteBlueprintPreviewCache.Entry details;
    /**
     * Holds the file bytes from the upload request until the server's "begin_upload" reply
     * supplies a transfer id.
     */
    private static PendingUpload pendingUpload;
    /**
     * Download being assembled; only one can be in progress, and a chunk for a different transfer
     * replaces it only when that chunk has index 0.
     */
    private static PendingDownload pendingDownload;
    private static OverwriteRequest overwriteRequest;
    /**
     * Only ever incremented, never reset, so a reader compares it with the last value it saw
     * rather than with zero.
     */
    private static int revision;

    private ManuscriptClientSession() {
    }

    public static void register() {
        RemoteBlueprintPreviewCache.clear();
    }

    /**
     * Keeps the preview cache but drops all other session state; the token is still null here, so
     * the payload is built directly instead of through send.
     */
    public static void begin(final InteractionHand requestedHand) {
        resetSession(false);
        hand = requestedHand == null ? InteractionHand.MAIN_HAND : requestedHand;
        PacketDistributor.sendToServer(new ManuscriptControlPayload("begin", null,
                hand == InteractionHand.OFF_HAND ? "off_hand" : "main_hand", new CompoundTag()));
    }

    /**
     * Does nothing without a session or when the manuscript is already filled; only the name, size
     * and hash are sent now, and the bytes wait in pendingUpload.
     */
    public static void upload(final BlueprintToolLocalFiles.Entry entry) {
        if (token == null || entry == null || state.filled()) return;
        try {
            final byte[] bytes = BlueprintToolLocalFiles.read(entry);
            final String sha256 = BlueprintPayloads.hashString(BlueprintPayloads.sha256(bytes));
            pendingUpload = new PendingUpload(entry.name(), bytes, sha256, null);
            final CompoundTag data = new CompoundTag();
            data.putString("name", entry.name());
            data.putInt("total_bytes", bytes.length);
            data.putString("sha256", sha256);
            send("begin_upload", data);
        } catch (final IOException exception) {
            // A read failure leaves every field unchanged and only shows a red message.
            show("Could not read the selected blueprint.", ChatFormatting.RED);
        }
    }

    /**
     * Sends the hash of the alias's latest cached entry, or an empty string when none exists,
     * which lets the server answer "details_not_modified" instead of resending the data.
     */
    public static void requestDetails() {
        if (token == null || state.alias() == null) return;
        final RemoteBlueprintPreviewCache.Entry cached = RemoteBlueprintPreviewCache.latest(state.alias());
        final CompoundTag data = new CompoundTag();
        data.putString("cached_sha256", cached == null ? "" : cached.sha256());
        send("details", data);
    }

    public static void rotateLeft() {
        send("rotate_left", new CompoundTag());
    }

    public static void rotateRight() {
        send("rotate_right", new CompoundTag());
    }

    public static void discard() {
        send("discard", new CompoundTag());
    }

    /**
     * Echoes the transfer id and target hash from the last "overwrite_required" result, and does
     * nothing if none is pending.
     */
    public static void confirmOverwrite() {
        if (overwriteRequest == null) return;
        final CompoundTag data = new CompoundTag();
        data.putUUID("transfer_id", overwriteRequest.transferId());
        data.putString("expected_target_sha256", overwriteRequest.expectedTargetSha256());
        send("confirm_overwrite", data);
    }

    public static void cancelUpload() {
        send("cancel_upload", new CompoundTag());
    }

    /**
     * The server is told only when a token exists, but local state is reset either way; the cache
     * is kept.
     */
    public static void close() {
        if (token != null) send("close", new CompoundTag());
        resetSession(false);
    }

    /**
     * Packet handlers can run off the client thread, so both handlers queue their work on it
     * before touching the static state.
     */
    public static void handleResult(final ManuscriptResultPayload payload) {
        Minecraft.getInstance().execute(() -> handleResultOnClient(payload));
    }

    public static void handleDownloadChunk(final ManuscriptDownloadChunkPayload payload) {
        Minecraft.getInstance().execute(() -> acceptDownloadChunk(payload));
    }

    public static ScreenState state() {
        return state;
    }

    public static @Nullable RemoteBlueprintPreviewCache.Entry details() {
        return details;
    }

    public static @Nullable OverwriteRequest overwriteRequest() {
        return overwriteRequest;
    }

    public static int revision() {
        return revision;
    }

    /**
     * Logging out is the only path that also empties the preview cache.
     */
    public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        resetSession(true);
    }

    private static void handleResultOnClient(final ManuscriptResultPayload payload) {
        // "begin" is handled before the token check because it is the result that carries the new
        // token; on failure the previous state is left as it is.
        if ("begin".equals(payload.action())) {
            if (!payload.success() || payload.token() == null) {
                show("Could not open the blueprint manuscript.", ChatFormatting.RED);
                return;
            }
            token = payload.token();
            state = ScreenState.from(payload.data());
            details = null;
            overwriteRequest = null;
            revision++;
            BlueprintManuscriptUiRenderer.open();
            if (state.filled()) requestDetails();
            return;
        }
        // Drops results from an older session or sent before any session was opened.
        if (token == null || !token.equals(payload.token())) return;
        switch (payload.action()) {
            case "begin_upload" -> {
                // Chunks go out only when the upload is still pending and a transfer id came back,
                // so a "cancel_upload" that arrived first prevents sending.
                if (payload.success() && pendingUpload != null && payload.data().hasUUID("transfer_id")) {
                    pendingUpload = pendingUpload.withTransferId(payload.data().getUUID("transfer_id"));
                    sendUploadChunks(pendingUpload);
                }
            }
            case "upload_complete" -> {
                if (payload.success()) {
                    state = ScreenState.from(payload.data());
                    pendingUpload = null;
                    overwriteRequest = null;
                    revision++;
                    requestDetails();
                }
            }
            // This branch does not check success, and the warning below skips this action, so an
            // overwrite prompt is never reported as an error.
            case "overwrite_required" -> {
                if (payload.data().hasUUID("transfer_id")) {
                    overwriteRequest = new OverwriteRequest(
                            payload.data().getUUID("transfer_id"),
                            payload.data().getString("expected_target_sha256"));
                    revision++;
                }
            }
            case "rotate" -> {
                if (payload.success()) {
                    state = ScreenState.from(payload.data());
                    revision++;
                }
            }
            case "discard" -> {
                if (payload.success()) {
                    state = ScreenState.EMPTY;
                    details = null;
                    overwriteRequest = null;
                    revision++;
                }
            }
            case "details_not_modified" -> {
                if (state.alias() != null) {
                    // The cached entry may have been evicted, in which case details becomes null.
                    details = RemoteBlueprintPreviewCache.get(state.alias(), payload.data().getString("sha256"));
                    revision++;
                }
            }
            case "cancel_upload" -> {
                pendingUpload = null;
                overwriteRequest = null;
                revision++;
            }
            default -> {
            }
        }
        // Any failed result other than "overwrite_required" shows the server's reason, including
        // failures of actions with no case above.
        if (!payload.success() && !"overwrite_required".equals(payload.action())) {
            show("Blueprint manuscript: " + payload.reason(), ChatFormatting.YELLOW);
        }
    }

    private static void sendUploadChunks(final PendingUpload upload) {
        final int chunkSize = ManuscriptUploadChunkPayload.MAX_CHUNK_BYTES;
        // Ceiling division: with 10 bytes and a chunk size of 4, chunks = (10 + 3) / 4 = 3,
        // covering ranges 0–4, 4–8 and 8–10; an empty file sends no chunks.
        final int chunks = (upload.bytes().length + chunkSize - 1) / chunkSize;
        for (int index = 0; index < chunks; index++) {
            final int start = index * chunkSize;
            final int end = Math.min(upload.bytes().length, start + chunkSize);
            PacketDistributor.sendToServer(new ManuscriptUploadChunkPayload(
                    token, upload.transferId(), index, Arrays.copyOfRange(upload.bytes(), start, end)));
        }
    }

    private static void acceptDownloadChunk(final ManuscriptDownloadChunkPayload payload) {
        // Rejects chunks from other sessions and headers declaring a size outside 1 byte to 64 MiB
        // or a chunk count outside 1 to 1024, before any buffer is allocated.
        if (token == null || !token.equals(payload.token()) || payload.totalBytes() <= 0
                || payload.totalBytes() > MAX_DOWNLOAD_BYTES
                || payload.totalChunks() <= 0
                || payload.totalChunks() > 1024) {
            return;
        }
        if (pendingDownload == null || !pendingDownload.transferId().equals(payload.transferId())) {
            // A new transfer can start only at index 0, and its first chunk's header fixes the
            // buffer size and the expected hash.
            if (payload.index() != 0) return;
            pendingDownload = new PendingDownload(payload.transferId(), payload.totalChunks(),
                    payload.totalBytes(), payload.sha256(), new byte[payload.totalBytes()], 0, 0);
        }
        // Chunks must arrive strictly in order; one gap or repeat abandons the whole download.
        if (payload.index() != pendingDownload.nextIndex()) {
            pendingDownload = null;
            return;
        }
        final byte[] chunk = payload.data();
        // Guards the copy below against a chunk running past the declared total size.
        if (pendingDownload.offset() + chunk.length > pendingDownload.bytes().length) {
            pendingDownload = null;
            return;
        }
        System.arraycopy(chunk, 0, pendingDownload.bytes(), pendingDownload.offset(), chunk.length);
        pendingDownload = pendingDownload.advance(chunk.length);
        // Completion needs both the chunk count and the byte count to match; otherwise the
        // download stays pending.
        if (pendingDownload.nextIndex() == pendingDownload.totalChunks()
                && pendingDownload.offset() == pendingDownload.totalBytes()) {
            finishDownload(pendingDownload);
            pendingDownload = null;
        }
    }

    /**
     * The downloaded tag is parsed as a ScreenState only to check that it belongs to the current
     * alias; a mismatch, such as a preview arriving after a discard, is dropped without a message.
     */
    private static void finishDownload(final PendingDownload download) {
        try (ByteArrayInputStream input = new ByteArrayInputStream(download.bytes())) {
            final CompoundTag tag = NbtIo.readCompressed(input, NbtAccounter.create(MAX_DOWNLOAD_BYTES));
            final ScreenState downloadedState = ScreenState.from(tag);
            if (downloadedState.alias() == null || state.alias() == null
                    || !downloadedState.alias().equals(state.alias())) return;
            // Cached under the hash from the chunk header, which is the key that later
            // "details_not_modified" lookups use.
            details = RemoteBlueprintPreviewCache.put(state.alias(), download.sha256(), tag);
            revision++;
        } catch (final IOException | RuntimeException exception) {
            show("Could not decode the manuscript preview.", ChatFormatting.RED);
        }
    }

    /**
     * Only "begin" carries a hand, so every other action sends an empty hand string.
     */
    private static void send(final String action, final CompoundTag data) {
        if (token == null) return;
        PacketDistributor.sendToServer(new ManuscriptControlPayload(action, token, "", data));
    }

    private static void resetSession(final boolean clearCache) {
        token = null;
        state = ScreenState.EMPTY;
        details = null;
        pendingUpload = null;
        pendingDownload = null;
        overwriteRequest = null;
        // Incremented even when nothing was open, so an open screen always redraws after a reset.
        revision++;
        if (clearCache) RemoteBlueprintPreviewCache.clear();
    }

    private static void show(final String message, final ChatFormatting color) {
        if (Minecraft.getInstance().player != null) {
            // The second argument true shows the text above the hotbar rather than in chat.
            Minecraft.getInstance().player.displayClientMessage(Component.literal(message).withStyle(color), true);
        }
    }

    public record ScreenState(boolean filled, @Nullable BlueprintAlias alias, QuarterTurn rotation) {
        private static final ScreenState EMPTY = new ScreenState(false, null, QuarterTurn.DEG_0);

        private static ScreenState from(final CompoundTag tag) {
            // A tag that is not filled or lacks an owner id means an empty manuscript; a
            // RuntimeException while building the alias or rotation also gives EMPTY.
            if (!tag.getBoolean("filled") || !tag.hasUUID("owner_id")) return EMPTY;
            try {
                return new ScreenState(true,
                        new BlueprintAlias(tag.getUUID("owner_id"), tag.getString("owner_name"),
                                tag.getString("blueprint_name")),
                        QuarterTurn.fromDegrees(tag.getInt("rotation")));
            } catch (final RuntimeException exception) {
                return EMPTY;
            }
        }
    }

    public record OverwriteRequest(UUID transferId, String expectedTargetSha256) {
    }

    private record PendingUpload(String name, byte[] bytes, String sha256, @Nullable UUID transferId) {
        private PendingUpload {
            // Copies the array so that later changes to the caller's array cannot alter what is
            // uploaded; withTransferId copies it again.
            bytes = bytes.clone();
        }

        private PendingUpload withTransferId(final UUID value) {
            return new PendingUpload(name, bytes, sha256, value);
        }
    }

    /**
     * Each advance returns a new record that shares the same buffer, moving nextIndex forward by
     * one and offset by the chunk length.
     */
    private record PendingDownload(UUID transferId, int totalChunks, int totalBytes, String sha256,
                                   byte[] bytes, int nextIndex, int offset) {
        private PendingDownload advance(final int addedBytes) {
            return new PendingDownload(transferId, totalChunks, totalBytes, sha256, bytes,
                    nextIndex + 1, offset + addedBytes);
        }
    }
}
