// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT =
            new SoundEvent(ResourceLocation.withDefaultNamespace("ui.cartography_table.take_result"));

    private SoundEvents() {
    }
}
