// Stand-in for Minecraft's ByteBufCodecs: a codec's NBT form carried in a buffer.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static <T> StreamCodec<FriendlyByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.ofMember((value, buffer) -> buffer.writeNbt(codec.encode(value)),
                buffer -> codec.decode(buffer.readNbt(NbtAccounter.create(2097152L))));
    }
}
