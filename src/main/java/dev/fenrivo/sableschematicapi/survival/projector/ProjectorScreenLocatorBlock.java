/*
 * Provides an orientation marker block that stores its orientation only in block state: a facing
 * NORMAL and a ROLL of 0 to 3. Placement sets NORMAL from the clicked face and ROLL from the
 * player's heading. Sneaking with an empty main hand turns ROLL one step.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Survival alignment object that preserves full screen orientation without becoming a machine. */
public final class ProjectorScreenLocatorBlock extends Block {
    public static final DirectionProperty NORMAL = DirectionProperty.create("normal");
    /**
     * ROLL counts quarter turns about the normal, so four values cover every heading.
     */
    public static final IntegerProperty ROLL = IntegerProperty.create("roll", 0, 3);
    public static final MapCodec<ProjectorScreenLocatorBlock> CODEC = simpleCodec(ProjectorScreenLocatorBlock::new);

    public ProjectorScreenLocatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default of NORTH with roll 0 matches what placement gives on a north-facing wall.
        registerDefaultState(defaultBlockState().setValue(NORMAL, Direction.NORTH).setValue(ROLL, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORMAL, ROLL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes the normal, so a block placed against a wall faces out of that
        // wall.
        Direction normal = context.getClickedFace();
        // Roll matters only when the normal is vertical, where the player's heading sets it.
        // Facing south while clicking the top of a block gives NORMAL=UP, ROLL=2. Wall placements
        // always get roll 0.
        int roll = normal.getAxis() == Direction.Axis.Y
                ? switch (context.getHorizontalDirection()) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        } : 0;
        return defaultBlockState().setValue(NORMAL, normal).setValue(ROLL, roll);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Requiring an empty main hand keeps a sneak-click with an item for that item's own
        // handling.
        if (player.isShiftKeyDown() && player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            // Only the server writes the state; cycle wraps ROLL from 3 back to 0.
            if (!level.isClientSide()) {
                level.setBlock(pos, state.cycle(ROLL), Block.UPDATE_ALL);
            }
            // The client also reports success without changing anything, so the use is not passed
            // on.
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        // Any other click passes, letting normal block or item handling run.
        return InteractionResult.PASS;
    }
}
