/*
 * Registers the mod's payloads, each with the handler for the side that receives it. Handlers for
 * payloads sent to the server cast the context's player to ServerPlayer and pass it to that
 * feature's server sessions or actions; handlers on the client pass only the payload on. The film
 * printer's materials move in a round trip: the client sends the hash it holds, the server brings
 * its own snapshot up to date, and it replies only when the two hashes differ. The reply is stored
 * in the client's printer at the same position, so its next check carries the new hash.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;
import dev.fenrivo.sableschematicapi.client.frontier.ProjectorFrontierClientGroups;
import dev.fenrivo.sableschematicapi.survival.filmprinter.FilmPrinterBlockEntity;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderServerSessions;
import dev.fenrivo.sableschematicapi.survival.honeywelder.client.HoneyWelderClientSession;
import dev.fenrivo.sableschematicapi.survival.manuscript.ManuscriptServerSessions;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ManuscriptClientSession;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerServerActions;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerClientSession;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload of the mod with its handler. Handlers run on the main thread, since the
 * session maps they touch are not locked.
 */
public final class SableSchematicApiPackets {
    private SableSchematicApiPackets() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered below shares this registrar and its version string "1".
        PayloadRegistrar registrar = event.registrar("1");
        // The cast to ServerPlayer in server-bound handlers holds because these payloads are only
        // received on the server.
        registrar.playToServer(HoneyWelderControlPayload.TYPE, HoneyWelderControlPayload.STREAM_CODEC,
                SableSchematicApiPackets::handleHoneyWelderControl);
        // Client-bound handlers ignore the context; the client session classes work from the
        // payload alone.
        registrar.playToClient(HoneyWelderSessionPayload.TYPE, HoneyWelderSessionPayload.STREAM_CODEC,
                (payload, context) -> HoneyWelderClientSession.handle(payload));
        registrar.playToServer(PhysicsManagerActionPayload.TYPE, PhysicsManagerActionPayload.STREAM_CODEC,
                (payload, context) -> PhysicsManagerServerActions.handle(payload.action(), (ServerPlayer) context.player(), payload.data()));
        registrar.playToClient(PhysicsManagerSnapshotPayload.TYPE, PhysicsManagerSnapshotPayload.STREAM_CODEC,
                (payload, context) -> PhysicsManagerClientSession.handleSnapshot(payload));
        registrar.playToServer(ManuscriptControlPayload.TYPE, ManuscriptControlPayload.STREAM_CODEC,
                (payload, context) -> ManuscriptServerSessions.handleControl((ServerPlayer) context.player(), payload));
        registrar.playToServer(ManuscriptUploadChunkPayload.TYPE, ManuscriptUploadChunkPayload.STREAM_CODEC,
                (payload, context) -> ManuscriptServerSessions.handleUploadChunk((ServerPlayer) context.player(), payload));
        registrar.playToClient(ManuscriptResultPayload.TYPE, ManuscriptResultPayload.STREAM_CODEC,
                (payload, context) -> ManuscriptClientSession.handleResult(payload));
        registrar.playToClient(ManuscriptDownloadChunkPayload.TYPE, ManuscriptDownloadChunkPayload.STREAM_CODEC,
                (payload, context) -> ManuscriptClientSession.handleDownloadChunk(payload));
        registrar.playToServer(FilmPrinterBudgetCheckPayload.TYPE, FilmPrinterBudgetCheckPayload.STREAM_CODEC,
                SableSchematicApiPackets::handleFilmPrinterBudgetCheck);
        registrar.playToClient(FilmPrinterBudgetSnapshotPayload.TYPE, FilmPrinterBudgetSnapshotPayload.STREAM_CODEC,
                SableSchematicApiPackets::handleFilmPrinterBudgetSnapshot);
        registrar.playToClient(ProjectorRevealPayload.TYPE, ProjectorRevealPayload.STREAM_CODEC,
                (payload, context) -> ProjectorFrontierClientGroups.handle(payload));
    }

    /**
     * Asks the server for the printer's material snapshot when it differs from the client's. The
     * printer screen is built on both sides, so only the client's printer sends.
     */
    public static void sendFilmPrinterBudgetCheck(FilmPrinterBlockEntity printer, boolean force) {
        // A printer with no level yet, or one on the server, sends nothing; only a client copy has
        // a server to ask.
        if (printer.getLevel() != null && printer.getLevel().isClientSide()) {
            // Sending the client's hash lets the server skip the reply when both sides already
            // match.
            PacketDistributor.sendToServer(new FilmPrinterBudgetCheckPayload(printer.getBlockPos(), printer.clientMaterialSnapshotHash(), force));
        }
    }

    /**
     * NONE stands for "no consumer" in a selection. A cancel carries no reason: the client sends NONE
     * when the player cancels, and the session's consumer when the held item changed.
     */
    private static void handleHoneyWelderControl(HoneyWelderControlPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        // The NONE marker is checked once and read by two branches; START passes the value through
        // unchanged.
        boolean none = HoneyWelderControlPayload.NONE.equals(payload.value());
        switch (payload.command()) {
            case SELECT_CONSUMER -> HoneyWelderServerSessions.selectConsumer(player, none ? null : payload.value());
            case START -> HoneyWelderServerSessions.start(player, payload.value());
            case CANCEL -> HoneyWelderServerSessions.cancel(player,
                    none ? HoneyWelderCancelReason.USER : HoneyWelderCancelReason.ITEM_CHANGED);
        }
    }

    /** A forced check recomputes the budget first; either way, a snapshot the client lacks is sent back. */
    private static void handleFilmPrinterBudgetCheck(FilmPrinterBudgetCheckPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        ServerLevel level = player.serverLevel();
        // The position comes from the client, so a position that holds no film printer ends the
        // request with no reply.
        if (!(level.getBlockEntity(payload.pos()) instanceof FilmPrinterBlockEntity printer)) {
            return;
        }
        // A forced check rebuilds the snapshot from the level; otherwise the printer only makes
        // sure a snapshot exists for the registries.
        if (payload.forceRefresh()) {
            printer.forceMaterialSnapshotRefresh(level);
        } else {
            printer.ensureMaterialSnapshotPublished(level.registryAccess());
        }
        // For example, if the client sends hash A and the server's hash is B after the refresh,
        // the full snapshot goes back; if both are A, nothing is sent and the client keeps its
        // copy.
        if (!payload.cachedHash().equals(printer.materialSnapshotHash())) {
            PacketDistributor.sendToPlayer(player, new FilmPrinterBudgetSnapshotPayload(
                    payload.pos(), printer.materialSnapshotHash(), printer.materialSnapshot()));
        }
    }

    private static void handleFilmPrinterBudgetSnapshot(FilmPrinterBudgetSnapshotPayload payload, IPayloadContext context) {
        // On the client this looks up the printer in the local player's level; if no printer is
        // there now, the snapshot is dropped.
        if (context.player().level().getBlockEntity(payload.pos()) instanceof FilmPrinterBlockEntity printer) {
            // The hash is stored with the snapshot, so the client's next check sends it and an
            // unchanged printer draws no reply.
            printer.acceptClientMaterialSnapshot(payload.snapshotHash(), payload.snapshot());
        }
    }
}
