/*
 * Carries one chunk of a manuscript download: a token and transfer id, this chunk's index, the
 * chunk count, the total byte size, a sha256 string and the chunk bytes.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManuscriptDownloadChunkPayload(
        UUID token,
        UUID transferId,
        int index,
        int totalChunks,
        int totalBytes,
        String sha256,
        byte[] data
) implements CustomPacketPayload {
    public static final Type<ManuscriptDownloadChunkPayload> TYPE = new Type<>(
            SableSchematicApi.id("manuscript_download_chunk"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManuscriptDownloadChunkPayload> STREAM_CODEC =
            StreamCodec.ofMember(ManuscriptDownloadChunkPayload::write, ManuscriptDownloadChunkPayload::read);

    /**
     * Only sha256 and data get defaults; token and transferId go through writeUUID, so both must
     * be non-null before encoding.
     */
    public ManuscriptDownloadChunkPayload {
        sha256 = sha256 == null ? "" : sha256;
        data = data == null ? new byte[0] : data.clone();
    }

    /**
     * The array is cloned on construction and on each access, so callers can neither change the
     * stored bytes nor see later changes.
     */
    @Override
    public byte[] data() {
        return this.data.clone();
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(token);
        buf.writeUUID(transferId);
        buf.writeVarInt(index);
        buf.writeVarInt(totalChunks);
        buf.writeVarInt(totalBytes);
        buf.writeUtf(sha256, 64);
        buf.writeByteArray(data);
    }

    /**
     * readByteArray rejects a length prefix above 262144 and readUtf a sha256 string above 64
     * characters, failing the decode.
     */
    private static ManuscriptDownloadChunkPayload read(RegistryFriendlyByteBuf buf) {
        return new ManuscriptDownloadChunkPayload(
                buf.readUUID(),
                buf.readUUID(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(64),
                buf.readByteArray(262144));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
