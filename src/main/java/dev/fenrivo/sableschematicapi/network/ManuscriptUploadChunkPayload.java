/*
 * Carries one numbered slice of an upload, tagged with two UUIDs, as a custom network payload. The
 * codec writes token, transferId, index and data in that order and reads them back in the same
 * order. Both the constructor and the accessor copy the array, so the record's bytes can't be
 * changed by whoever built it or read it.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManuscriptUploadChunkPayload(UUID token, UUID transferId, int index, byte[] data)
        implements CustomPacketPayload
{
    /**
     * Read limit for the data array, 262,144 bytes; read fails decoding when a longer array
     * arrives.
     */
    public static final int MAX_CHUNK_BYTES = 256 * 1024;
    public static final CustomPacketPayload.Type<ManuscriptUploadChunkPayload> TYPE =
            new CustomPacketPayload.Type<>(SableSchematicApi.id("manuscript_upload_chunk"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ManuscriptUploadChunkPayload> STREAM_CODEC =
            StreamCodec.ofMember(ManuscriptUploadChunkPayload::write, ManuscriptUploadChunkPayload::read);

    public ManuscriptUploadChunkPayload
    {
        // A null array becomes an empty one, so write never sees null.
        data = data == null ? new byte[0] : data.clone();
    }

    /**
     * Returns a fresh copy on each call, so callers can't alter the stored bytes.
     */
    @Override public byte[] data() { return data.clone(); }

    private void write(RegistryFriendlyByteBuf buffer)
    {
        buffer.writeUUID(token);
        buffer.writeUUID(transferId);
        buffer.writeVarInt(index);
        buffer.writeByteArray(data);
    }

    /**
     * Reads must follow write's field order exactly.
     */
    private static ManuscriptUploadChunkPayload read(RegistryFriendlyByteBuf buffer)
    {
        return new ManuscriptUploadChunkPayload(
                buffer.readUUID(), buffer.readUUID(), buffer.readVarInt(), buffer.readByteArray(MAX_CHUNK_BYTES));
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
