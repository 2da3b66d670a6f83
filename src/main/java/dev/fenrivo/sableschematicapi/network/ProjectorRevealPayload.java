/*
 * Describes starting or stopping a projector reveal for a group of bodies, sent as a custom
 * payload. The constructor fills defaults and copies mutable inputs. write lays the fields out in
 * a fixed sequence with a length prefix for the body list and a presence flag for the optional
 * projector body. read consumes them in that same sequence, so the two methods must change
 * together.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.joml.Vector3d;

public record ProjectorRevealPayload(
        byte action,
        UUID groupId,
        List<UUID> bodyIds,
        Vector3d normal,
        double startDistance,
        double endDistance,
        long startGameTime,
        long endGameTime,
        UUID projectorBodyId,
        BlockPos projectorPos,
        boolean immediate
) implements CustomPacketPayload {
    /**
     * Values written as the action byte.
     */
    public static final byte START = 0;
    public static final byte STOP = 1;
    public static final CustomPacketPayload.Type<ProjectorRevealPayload> TYPE = new CustomPacketPayload.Type<>(SableSchematicApi.id("projector_reveal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorRevealPayload> STREAM_CODEC =
            StreamCodec.ofMember(ProjectorRevealPayload::write, ProjectorRevealPayload::read);

    public ProjectorRevealPayload {
        // The list is copied immutably; List.copyOf throws if any element is null.
        bodyIds = bodyIds == null ? List.of() : List.copyOf(bodyIds);
        // A missing normal defaults to the +Y unit vector, and a given one is copied so mutating
        // the caller's vector doesn't change the payload.
        normal = normal == null ? new Vector3d(0, 1, 0) : new Vector3d(normal);
        projectorPos = projectorPos == null ? BlockPos.ZERO : projectorPos.immutable();
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeByte(action);
        buffer.writeUUID(groupId);
        // The count prefix lets read know how many UUIDs follow.
        buffer.writeVarInt(bodyIds.size());
        for (UUID bodyId : bodyIds) buffer.writeUUID(bodyId);
        buffer.writeDouble(normal.x);
        buffer.writeDouble(normal.y);
        buffer.writeDouble(normal.z);
        buffer.writeDouble(startDistance);
        buffer.writeDouble(endDistance);
        buffer.writeLong(startGameTime);
        buffer.writeLong(endGameTime);
        // Presence flag: true is followed by the UUID, false by nothing, so a null projectorBodyId
        // survives the trip.
        buffer.writeBoolean(projectorBodyId != null);
        if (projectorBodyId != null) buffer.writeUUID(projectorBodyId);
        buffer.writeBlockPos(projectorPos);
        buffer.writeBoolean(immediate);
    }

    private static ProjectorRevealPayload read(RegistryFriendlyByteBuf buffer) {
        byte action = buffer.readByte();
        UUID groupId = buffer.readUUID();
        int count = buffer.readVarInt();
        // Rejects a bad count before allocating, so a value such as 2147483647 never sizes the
        // list.
        if (count < 0 || count > 16384) {
            throw new IllegalArgumentException("Invalid projector body count: " + count);
        }
        List<UUID> bodyIds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) bodyIds.add(buffer.readUUID());
        Vector3d normal = new Vector3d(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        // Java evaluates arguments left to right, so these inline reads run in write's order: two
        // distances, two times, flag and optional UUID, position, then immediate.
        return new ProjectorRevealPayload(action, groupId, bodyIds, normal, buffer.readDouble(), buffer.readDouble(),
                buffer.readLong(), buffer.readLong(), buffer.readBoolean() ? buffer.readUUID() : null,
                buffer.readBlockPos(), buffer.readBoolean());
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
