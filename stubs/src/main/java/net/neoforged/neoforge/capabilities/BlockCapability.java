// Stand-in for NeoForge's BlockCapability: something a block can offer to its neighbours (an item handler...), asked
// with a context such as the side; providers are registered per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    /** A capability asked with the side it is reached from (null for no side). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // A second provider for one type throws here; NeoForge keeps both and uses the first
        // non-null answer.
        if (providers.putIfAbsent(type, (ICapabilityProvider<BlockEntity, C, T>) provider) != null) {
            throw new IllegalStateException("Duplicate " + name + " provider for a block entity type");
        }
    }

    /** The block entity's provider's answer, or null when there is no block entity or no provider for its type. */
    @Nullable
    public T getCapability(@Nullable BlockEntity blockEntity, C context) {
        ICapabilityProvider<BlockEntity, C, T> provider = blockEntity == null ? null : providers.get(blockEntity.getType());
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }
}
