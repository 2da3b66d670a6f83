/*
 * Sends a honey-welder control command with a resource-location argument, written as the enum
 * followed by the location.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HoneyWelderControlPayload(
        Command command,
        ResourceLocation value
) implements CustomPacketPayload {
    public static final Type<HoneyWelderControlPayload> TYPE = new Type<>(SableSchematicApi.id("honey_welder_control"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HoneyWelderControlPayload> STREAM_CODEC =
            StreamCodec.ofMember(HoneyWelderControlPayload::write, HoneyWelderControlPayload::read);
    /**
     * Placeholder location used wherever no real value is given, both here and in
     * HoneyWelderSessionPayload.
     */
    public static final ResourceLocation NONE = SableSchematicApi.id("none");

    /**
     * A null command falls back to CANCEL and a null value to NONE, so write always has both
     * fields.
     */
    public HoneyWelderControlPayload {
        command = command == null ? Command.CANCEL : command;
        value = value == null ? NONE : value;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeEnum(command);
        buffer.writeResourceLocation(value);
    }

    private static HoneyWelderControlPayload read(RegistryFriendlyByteBuf buffer) {
        return new HoneyWelderControlPayload(buffer.readEnum(Command.class), buffer.readResourceLocation());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * writeEnum sends the constant's ordinal, so reordering or inserting constants changes what
     * the other side decodes; both sides must share this order.
     */
    public enum Command {
        SELECT_CONSUMER,
        START,
        CANCEL
    }
}
