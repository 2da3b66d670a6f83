/*
 * Carries a budget-check request for a block position: the position, a previously cached hash
 * string and a force-refresh flag, encoded through STREAM_CODEC in the order position, hash, flag.
 */
package dev.fenrivo.sableschematicapi.network;

import dev.fenrivo.sableschematicapi.SableSchematicApi;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FilmPrinterBudgetCheckPayload(
        BlockPos pos,
        String cachedHash,
        boolean forceRefresh
) implements CustomPacketPayload {
    public static final Type<FilmPrinterBudgetCheckPayload> TYPE = new Type<>(
            SableSchematicApi.id("film_printer_budget_check"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FilmPrinterBudgetCheckPayload> STREAM_CODEC =
            StreamCodec.ofMember(FilmPrinterBudgetCheckPayload::write, FilmPrinterBudgetCheckPayload::read);

    /**
     * Null inputs are normalized so write never meets a null: a null position becomes
     * BlockPos.ZERO and a null hash an empty string. immutable() stops a mutable position from
     * changing after construction.
     */
    public FilmPrinterBudgetCheckPayload {
        pos = pos == null ? BlockPos.ZERO : pos.immutable();
        cachedHash = cachedHash == null ? "" : cachedHash;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        // The hash may hold at most 64 characters; a longer string fails encoding, and read
        // applies the same limit.
        buf.writeUtf(cachedHash, 64);
        buf.writeBoolean(forceRefresh);
    }

    private static FilmPrinterBudgetCheckPayload read(RegistryFriendlyByteBuf buf) {
        return new FilmPrinterBudgetCheckPayload(
                buf.readBlockPos(),
                buf.readUtf(64),
                buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
