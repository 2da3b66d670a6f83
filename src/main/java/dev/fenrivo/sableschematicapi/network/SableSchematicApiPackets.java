package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;
import dev.fenrivo.sableschematicapi.survival.honeywelder.HoneyWelderServerSessions;
import dev.fenrivo.sableschematicapi.survival.honeywelder.client.HoneyWelderClientSession;
import dev.fenrivo.sableschematicapi.survival.manuscript.ManuscriptServerSessions;
import dev.fenrivo.sableschematicapi.survival.manuscript.client.ManuscriptClientSession;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.PhysicsManagerServerActions;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerClientSession;

import net.minecraft.server.level.ServerPlayer;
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
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(HoneyWelderControlPayload.TYPE, HoneyWelderControlPayload.STREAM_CODEC,
                SableSchematicApiPackets::handleHoneyWelderControl);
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
    }

    /**
     * NONE stands for "no consumer" in a selection. A cancel carries no reason: the client sends NONE
     * when the player cancels, and the session's consumer when the held item changed.
     */
    private static void handleHoneyWelderControl(HoneyWelderControlPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        boolean none = HoneyWelderControlPayload.NONE.equals(payload.value());
        switch (payload.command()) {
            case SELECT_CONSUMER -> HoneyWelderServerSessions.selectConsumer(player, none ? null : payload.value());
            case START -> HoneyWelderServerSessions.start(player, payload.value());
            case CANCEL -> HoneyWelderServerSessions.cancel(player,
                    none ? HoneyWelderCancelReason.USER : HoneyWelderCancelReason.ITEM_CHANGED);
        }
    }
}
