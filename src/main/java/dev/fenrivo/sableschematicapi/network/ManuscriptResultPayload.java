/*
 * Carries the outcome of a manuscript action: the action name, a success flag, a reason string, an
 * optional token and NBT data. Fields are written as action, success, reason, a presence flag plus
 * token, then data, and read consumes them in the same order.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManuscriptResultPayload(
        String action,
        boolean success,
        String reason,
        UUID token,
        CompoundTag data
) implements CustomPacketPayload {
    /**
     * Decoding budget for the data tag; a larger tag fails the read.
     */
    private static final int MAX_RESULT_BYTES = 64 * 1024;
    public static final Type<ManuscriptResultPayload> TYPE = new Type<>(SableSchematicApi.id("manuscript_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManuscriptResultPayload> STREAM_CODEC =
            StreamCodec.ofMember(ManuscriptResultPayload::write, ManuscriptResultPayload::read);

    /**
     * Nulls become empty strings or an empty compound, and data is copied so the caller's tag
     * stays separate.
     */
    public ManuscriptResultPayload {
        action = action == null ? "" : action;
        reason = reason == null ? "" : reason;
        data = data == null ? new CompoundTag() : data.copy();
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(action, 64);
        buf.writeBoolean(success);
        // The reason may hold at most 256 characters, four times the action's limit; longer text
        // fails encoding.
        buf.writeUtf(reason, 256);
        buf.writeBoolean(token != null);
        if (token != null) {
            buf.writeUUID(token);
        }
        buf.writeNbt(data);
    }

    private static ManuscriptResultPayload read(RegistryFriendlyByteBuf buf) {
        final var action = buf.readUtf(64);
        final var success = buf.readBoolean();
        final var reason = buf.readUtf(256);
        final var token = buf.readBoolean() ? buf.readUUID() : null;
        // A tag that is not a compound, including a null result, becomes an empty compound.
        final var tag = buf.readNbt(NbtAccounter.create(MAX_RESULT_BYTES));
        return new ManuscriptResultPayload(
                action,
                success,
                reason,
                token,
                tag instanceof final CompoundTag compound ? compound : new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
