// Stand-in for Mojang's DataFixerUpper Codec, working on NBT alone: encode gives a tag, decode reads one
// back and throws on data it cannot read.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, tag -> number(tag).getAsInt());
    Codec<Long> LONG = of(LongTag::valueOf, tag -> number(tag).getAsLong());
    Codec<Boolean> BOOL = of(value -> ByteTag.valueOf((byte) (value ? 1 : 0)), tag -> number(tag).getAsByte() != 0);
    Codec<String> STRING = of(StringTag::valueOf, tag -> {
        if (tag instanceof StringTag string) {
            return string.value();
        }
        throw new IllegalArgumentException("Not a string: " + tag);
    });

    /**
     * Works on NBT tags alone, where Mojang's Codec goes through DynamicOps and returns a
     * DataResult.
     */
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                // Missing or unreadable data throws IllegalArgumentException here, where Mojang's
                // Codec gives an error DataResult.
                if (tag == null) {
                    throw new IllegalArgumentException("Missing value");
                }
                return decoder.apply(tag);
            }
        };
    }

    private static NumericTag number(Tag tag) {
        if (tag instanceof NumericTag number) {
            return number;
        }
        throw new IllegalArgumentException("Not a number: " + tag);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, target) -> target.put(name, encode(value)), source -> {
            // A missing key throws here; Mojang's fieldOf gives an error result.
            if (!source.contains(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + source);
            }
            return decode(source.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(
                (value, target) -> value.ifPresent(present -> target.put(name, encode(present))),
                source -> source.contains(name) ? Optional.of(decode(source.get(name))) : Optional.empty());
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> value.equals(defaultValue) ? Optional.empty() : Optional.of(value));
    }

    static CompoundTag compound(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IllegalArgumentException("Not a compound: " + tag);
    }
}
