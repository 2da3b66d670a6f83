// Stand-in for Minecraft's Level: one dimension, on the server or the client side. It keeps the block states and
// block entities set in it (air everywhere else), the redstone power at positions, and ticks its block entities.
// Its game time is kept by each side.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public abstract long getGameTime();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blockStates.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Sets the state; false when it was already there. A different block ends the block entity there; an entity
     * block gets its new block entity, and a state change of the same block keeps it. With UPDATE_CLIENTS, the
     * change is sent to the clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Neighbours are never told of the change here, whatever the flags; Minecraft tells them
        // under UPDATE_NEIGHBORS.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos).setRemoved();
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        return true;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sends the block and its block entity's update packet to the clients; nothing on the client side. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Host: the redstone power (0-15) given off at a position, as a lever or redstone block there would. A change
     * is told to the six neighbouring blocks.
     */
    public void setSignal(BlockPos pos, int power) {
        Integer old = signals.get(pos);
        if (power <= 0) {
            signals.remove(pos);
        } else {
            signals.put(pos, Math.min(15, power));
        }
        if (!Objects.equals(old, signals.get(pos))) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                getBlockState(neighbor).handleNeighborChanged(this, neighbor, getBlockState(pos).getBlock(), pos, false);
            }
        }
    }

    /** Whether any of the six neighbouring positions gives off power. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only power set through setSignal counts here; Minecraft asks the neighbouring blocks
        // themselves.
        for (Direction direction : Direction.values()) {
            if (signals.containsKey(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /** Nothing is played. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** The capability of the block entity there; a null state or block entity is looked up at the position. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state,
            @Nullable BlockEntity blockEntity, C context) {
        // The state is ignored and only block entities provide here; NeoForge also asks providers
        // registered for blocks.
        return capability.getCapability(blockEntity == null ? getBlockEntity(pos) : blockEntity, context);
    }

    /** Runs the ticker each block entity's block gives for this level. */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }
}
