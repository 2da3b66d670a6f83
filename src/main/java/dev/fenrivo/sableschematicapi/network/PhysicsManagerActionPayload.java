/*
 * Sends an action identifier together with an NBT compound of arguments as a custom payload. The
 * constructor rejects a null action and copies the compound, so later edits to the caller's tag
 * don't reach a payload already built. write emits the identifier and then the tag, and read
 * consumes them in that order.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhysicsManagerActionPayload(ResourceLocation action, CompoundTag data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PhysicsManagerActionPayload> TYPE = new CustomPacketPayload.Type<>(SableSchematicApi.id("physics_manager_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicsManagerActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(PhysicsManagerActionPayload::write, PhysicsManagerActionPayload::read);

    public PhysicsManagerActionPayload {
        // Fails fast with a NullPointerException whose message is "action".
        action = Objects.requireNonNull(action, "action");
        // A null tag becomes an empty compound, so write always has a tag to send.
        data = data == null ? new CompoundTag() : data.copy();
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(action);
        buffer.writeNbt(data);
    }

    private static PhysicsManagerActionPayload read(RegistryFriendlyByteBuf buffer) {
        ResourceLocation action = buffer.readResourceLocation();
        // The accounter caps how much NBT may be read, and exceeding it fails decoding.
        Tag tag = buffer.readNbt(NbtAccounter.create(16842752L));
        // Anything that isn't a compound, including a null result, is replaced by an empty
        // compound, so receivers always get a compound.
        return new PhysicsManagerActionPayload(action, tag instanceof CompoundTag compound ? compound : new CompoundTag());
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
