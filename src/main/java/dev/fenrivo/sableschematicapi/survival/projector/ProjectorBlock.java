package dev.fenrivo.sableschematicapi.survival.projector;

import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.mojang.serialization.MapCodec;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootContextParams;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The projector. Its lens sits 0.9 blocks toward FACING from the block centre and 0.8 up; using
 * it opens its screen, a rising redstone signal starts a run, and broken it drops its film.
 */
public final class ProjectorBlock extends Block implements EntityBlock, BlockUIMenuType.BlockUI {
    public static final MapCodec<ProjectorBlock> CODEC = simpleCodec(ProjectorBlock::new);
    /** The way the lens points, one of the four horizontal directions. */
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    /** Whether a signal reached the projector at the last check, so only a rising edge starts a run. */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh block points north and is unpowered until placement or a neighbour update sets
        // otherwise.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    /** The lens points the way the placing player looks, so it projects onto what the player faces. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProjectorBlockEntity(pos, state);
    }

    /** Admission, scan and reveal run on the server only. */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for any other block entity type, so the unchecked cast only
        // ever applies to the projector's type.
        return level.isClientSide() || type != SableSchematicApiBlockEntities.PROJECTOR.get()
                ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<ProjectorBlockEntity>) ProjectorBlockEntity::serverTick;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        // Nothing happens on the client or when the level matches the stored state, so repeated
        // updates from a steady signal start nothing.
        if (level.isClientSide() || powered == state.getValue(POWERED)) {
            return;
        }
        // POWERED is stored before activation, so a neighbour update raised during activation sees
        // the new state. A falling edge only records false, which arms the next rising edge.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        // Only a false-to-true change starts a run. Without a projector block entity, the state
        // still updates but no run starts.
        if (powered && level.getBlockEntity(pos) instanceof ProjectorBlockEntity projector) {
            projector.activateFromRedstone();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu. sidedSuccess reports SUCCESS on the client and CONSUME
        // on the server.
        if (player instanceof ServerPlayer serverPlayer) {
            BlockUIMenuType.openUI(serverPlayer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public ModularUI createUI(BlockUIMenuType.BlockUIHolder holder) {
        // The block entity is looked up afresh at the holder's position each time the screen is
        // built.
        return ProjectorUiRenderer.render((ProjectorBlockEntity) holder.player.level().getBlockEntity(holder.pos), holder.player);
    }

    /**
     * The film goes with the block. Its block entity was removed first, which already aborted a
     * running admission or reveal.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.getDrops(state, params);
        // Only slot 0 holds film. An empty slot adds nothing beyond the block's own drops.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof ProjectorBlockEntity projector
                && !projector.inventory().getStackInSlot(0).isEmpty()) {
            // The copy keeps the drop apart from the inventory's stack.
            drops.add(projector.inventory().getStackInSlot(0).copy());
        }
        return drops;
    }
}
