// Stand-in for NeoForge's CapabilityHooks: NeoForge's own listener giving vanilla containers their item handler.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class CapabilityHooks {
    private CapabilityHooks() {
    }

    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest));
    }
}
