// Stand-in for Minecraft's UUIDUtil: the UUID codec, as an int array of four.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(value -> {
        CompoundTag holder = new CompoundTag();
        holder.putUUID("v", value);
        return holder.get("v");
    }, tag -> {
        CompoundTag holder = new CompoundTag();
        holder.put("v", tag);
        // Wrong tags throw here; Minecraft's codec gives an error result.
        return holder.getUUID("v");
    });

    private UUIDUtil() {
    }
}
