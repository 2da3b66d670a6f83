// Stand-in for Mojang's MapCodec: reads and writes named fields of one NBT compound.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    /**
     * Writes and reads a CompoundTag directly; Mojang's MapCodec works through DynamicOps, MapLike
     * and RecordBuilder.
     */
    void encode(A value, CompoundTag target);

    A decode(CompoundTag source);

    static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> encoder, Function<CompoundTag, A> decoder) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, CompoundTag target) {
                encoder.accept(value, target);
            }

            @Override
            public A decode(CompoundTag source) {
                return decoder.apply(source);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of((value, target) -> encode(from.apply(value), target), source -> to.apply(decode(source)));
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    default Codec<A> codec() {
        return Codec.of(value -> {
            CompoundTag target = new CompoundTag();
            encode(value, target);
            return target;
        }, tag -> decode(Codec.compound(tag)));
    }
}
