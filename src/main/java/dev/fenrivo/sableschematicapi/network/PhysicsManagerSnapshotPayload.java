/*
 * Wraps a single NBT compound as a custom payload. The record holds its own copy, so the sender's
 * tag can change afterwards without affecting what is sent.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhysicsManagerSnapshotPayload(CompoundTag data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PhysicsManagerSnapshotPayload> TYPE = new CustomPacketPayload.Type<>(SableSchematicApi.id("physics_manager_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicsManagerSnapshotPayload> STREAM_CODEC =
            StreamCodec.ofMember(PhysicsManagerSnapshotPayload::write, PhysicsManagerSnapshotPayload::read);

    public PhysicsManagerSnapshotPayload {
        // Null becomes an empty compound, and a non-null tag is copied.
        data = data == null ? new CompoundTag() : data.copy();
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeNbt(data);
    }

    private static PhysicsManagerSnapshotPayload read(RegistryFriendlyByteBuf buffer) {
        // The same accounter limit as the action payload bounds how much is read.
        Tag tag = buffer.readNbt(NbtAccounter.create(16842752L));
        // A non-compound or null tag is replaced by an empty compound.
        return new PhysicsManagerSnapshotPayload(tag instanceof CompoundTag compound ? compound : new CompoundTag());
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
