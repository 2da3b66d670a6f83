/*
 * Carries an NBT snapshot tagged with a block position and a hash string, encoded as position,
 * hash, then tag. The record keeps its own copy of the tag and hands out copies, so neither the
 * sender's tag nor a caller's edits change what gets written.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FilmPrinterBudgetSnapshotPayload(
        BlockPos pos,
        String snapshotHash,
        CompoundTag snapshot
) implements CustomPacketPayload {
    public static final Type<FilmPrinterBudgetSnapshotPayload> TYPE = new Type<>(
            SableSchematicApi.id("film_printer_budget_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FilmPrinterBudgetSnapshotPayload> STREAM_CODEC =
            StreamCodec.ofMember(FilmPrinterBudgetSnapshotPayload::write, FilmPrinterBudgetSnapshotPayload::read);

    public FilmPrinterBudgetSnapshotPayload {
        pos = pos == null ? BlockPos.ZERO : pos.immutable();
        snapshotHash = snapshotHash == null ? "" : snapshotHash;
        snapshot = snapshot == null ? new CompoundTag() : snapshot.copy();
    }

    /**
     * Returns a fresh copy on each call; write reads the field directly, so encoding makes no
     * copy.
     */
    @Override
    public CompoundTag snapshot() {
        return this.snapshot.copy();
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(snapshotHash, 64);
        buf.writeNbt(snapshot);
    }

    private static FilmPrinterBudgetSnapshotPayload read(RegistryFriendlyByteBuf buf) {
        final var pos = buf.readBlockPos();
        final var hash = buf.readUtf(64);
        // The accounter caps how many bytes the tag may take while decoding, so an oversized tag
        // fails the read; a tag that is not a compound, or a null result, becomes an empty
        // compound.
        final var tag = buf.readNbt(NbtAccounter.create(16842752L));
        return new FilmPrinterBudgetSnapshotPayload(
                pos,
                hash,
                tag instanceof final CompoundTag compound ? compound : new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
