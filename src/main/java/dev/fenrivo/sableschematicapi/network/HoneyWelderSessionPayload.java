/*
 * Reports a honey-welder session event with consumer and action locations, a cancel reason, a fuel
 * amount and a message. Fields go on the wire in declaration order, and read must pull them back
 * in that same order.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderCancelReason;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HoneyWelderSessionPayload(
        Event event,
        ResourceLocation consumer,
        ResourceLocation action,
        HoneyWelderCancelReason reason,
        int fuel,
        String message
) implements CustomPacketPayload {
    public static final Type<HoneyWelderSessionPayload> TYPE = new Type<>(SableSchematicApi.id("honey_welder_session"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HoneyWelderSessionPayload> STREAM_CODEC =
            StreamCodec.ofMember(HoneyWelderSessionPayload::write, HoneyWelderSessionPayload::read);

    /**
     * Every null falls back to a default (REJECTED, NONE, NONE, USER, empty string) so write never
     * meets a null; fuel is clamped so it is never negative, e.g. -5 becomes 0, and a negative
     * varint read back is clamped the same way.
     */
    public HoneyWelderSessionPayload {
        event = event == null ? Event.REJECTED : event;
        consumer = consumer == null ? HoneyWelderControlPayload.NONE : consumer;
        action = action == null ? HoneyWelderControlPayload.NONE : action;
        reason = reason == null ? HoneyWelderCancelReason.USER : reason;
        fuel = Math.max(0, fuel);
        message = message == null ? "" : message;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeEnum(event);
        buffer.writeResourceLocation(consumer);
        buffer.writeResourceLocation(action);
        buffer.writeEnum(reason);
        buffer.writeVarInt(fuel);
        // The message may hold at most 256 characters; longer text fails encoding.
        buffer.writeUtf(message, 256);
    }

    private static HoneyWelderSessionPayload read(RegistryFriendlyByteBuf buffer) {
        return new HoneyWelderSessionPayload(buffer.readEnum(Event.class), buffer.readResourceLocation(), buffer.readResourceLocation(), buffer.readEnum(HoneyWelderCancelReason.class), buffer.readVarInt(), buffer.readUtf(256));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Sent by ordinal through writeEnum, so the order of constants is part of the wire format.
     */
    public enum Event {
        STARTED,
        REJECTED,
        CANCELLED,
        FINISHED
    }
}
