// Stand-in for Sable's SubLevelLoadingTicketType: one kind of force-load ticket, with the codec its keys are saved by.
// Types are told apart by identity.
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public final class SubLevelLoadingTicketType<T> {
    private final ResourceLocation id;
    private final Codec<T> keyCodec;

    private SubLevelLoadingTicketType(ResourceLocation id, Codec<T> keyCodec) {
        this.id = id;
        this.keyCodec = keyCodec;
    }

    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation id, Codec<T> keyCodec) {
        return new SubLevelLoadingTicketType<>(id, keyCodec);
    }
}
