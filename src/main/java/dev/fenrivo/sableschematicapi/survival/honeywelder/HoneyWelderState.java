/*
 * Holds a welder stack's fuel and optionally its selected consumer id as an immutable record kept
 * in a data component. The codec defaults missing fuel to 0 and a missing consumer to empty. Both
 * read and write go through normalized, so fuel is kept within 0..capacity. Null or empty stacks
 * read as EMPTY and are never written to.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record HoneyWelderState(int fuel, Optional<ResourceLocation> selectedConsumer) {
    public static final HoneyWelderState EMPTY = new HoneyWelderState(0, Optional.empty());
    public static final Codec<HoneyWelderState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("fuel", 0).forGetter(HoneyWelderState::fuel),
            ResourceLocation.CODEC.optionalFieldOf("selected_consumer").forGetter(HoneyWelderState::selectedConsumer)
    ).apply(instance, HoneyWelderState::new));

    public HoneyWelderState {
        // Floors fuel at 0 and turns a null Optional into an empty one, whether the values come
        // from the codec or from callers.
        fuel = Math.max(0, fuel);
        selectedConsumer = selectedConsumer == null ? Optional.empty() : selectedConsumer;
    }

    public static HoneyWelderState read(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return EMPTY;
        }
        // A stack without the component reads as EMPTY.
        return stack.getOrDefault(SableSchematicApiDataComponents.HONEY_WELDER_STATE.get(), EMPTY).normalized();
    }

    public static void write(ItemStack stack, HoneyWelderState state) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        stack.set(SableSchematicApiDataComponents.HONEY_WELDER_STATE.get(), (state == null ? EMPTY : state).normalized());
    }

    // Clamps fuel to the configured capacity, which may have shrunk since the state was stored.
    public HoneyWelderState normalized() {
        int clamped = Math.clamp(fuel, 0, HoneyWelderConfig.capacity());
        // Returns the same instance when fuel is already in range; for example, fuel 300 with
        // capacity 200 yields a new state with fuel 200.
        return clamped == fuel ? this : new HoneyWelderState(clamped, selectedConsumer);
    }

    public HoneyWelderState withFuel(int fuel) {
        return new HoneyWelderState(fuel, selectedConsumer).normalized();
    }

    public HoneyWelderState withSelectedConsumer(ResourceLocation consumer) {
        // Passing null clears the selection, and fuel is kept as is apart from re-clamping.
        return new HoneyWelderState(fuel, Optional.ofNullable(consumer)).normalized();
    }
}
