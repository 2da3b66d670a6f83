/*
 * Carries a manuscript control request: an action name, an optional token, a hand name and
 * free-form NBT data. Encoding writes action, a presence flag with the token, hand, then data, and
 * read mirrors that order.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManuscriptControlPayload(
        String action,
        UUID token,
        String hand,
        CompoundTag data
) implements CustomPacketPayload {
    /**
     * Byte budget for decoding the data tag; a larger tag fails the read.
     */
    private static final int MAX_CONTROL_BYTES = 64 * 1024;
    public static final Type<ManuscriptControlPayload> TYPE = new Type<>(SableSchematicApi.id("manuscript_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManuscriptControlPayload> STREAM_CODEC =
            StreamCodec.ofMember(ManuscriptControlPayload::write, ManuscriptControlPayload::read);

    /**
     * Nulls become empty strings or an empty compound, and the data tag is copied so later edits
     * to the caller's tag do not reach this payload.
     */
    public ManuscriptControlPayload {
        action = action == null ? "" : action;
        hand = hand == null ? "" : hand;
        data = data == null ? new CompoundTag() : data.copy();
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(action, 64);
        // A boolean flag precedes the token because writeUUID cannot encode null; read checks the
        // flag to decide whether a UUID follows.
        buf.writeBoolean(token != null);
        if (token != null) {
            buf.writeUUID(token);
        }
        buf.writeUtf(hand, 16);
        buf.writeNbt(data);
    }

    private static ManuscriptControlPayload read(RegistryFriendlyByteBuf buf) {
        final var action = buf.readUtf(64);
        final var token = buf.readBoolean() ? buf.readUUID() : null;
        final var hand = buf.readUtf(16);
        final var tag = buf.readNbt(NbtAccounter.create(MAX_CONTROL_BYTES));
        return new ManuscriptControlPayload(
                action,
                token,
                hand,
                tag instanceof final CompoundTag compound ? compound : new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
