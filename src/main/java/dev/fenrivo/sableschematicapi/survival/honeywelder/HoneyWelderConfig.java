/*
 * Reads the honey welder's capacity and fuel-per-bottle settings from the shared server config,
 * clamping on read so capacity is at least 1 and fuel-per-bottle stays between 1 and capacity.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import dev.fenrivo.sableschematicapi.survival.SableServerConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class HoneyWelderConfig {
    public static final ModConfigSpec.IntValue CAPACITY = SableServerConfig.HONEY_WELDER_CAPACITY;
    public static final ModConfigSpec.IntValue FUEL_PER_BOTTLE = SableServerConfig.HONEY_WELDER_FUEL_PER_BOTTLE;

    private HoneyWelderConfig() {
    }

    public static int capacity() {
        return Math.max(1, CAPACITY.get());
    }

    public static int fuelPerBottle() {
        return Math.clamp(FUEL_PER_BOTTLE.get(), 1, capacity());
    }
}
