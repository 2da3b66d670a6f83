// Stand-in for Minecraft's BlockPlaceContext: a use that places a block, beside the clicked one unless that one is air.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    /** Where the block goes. */
    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(getClickedFace());
    }

    /** The horizontal way the placing player looks; north without a player. */
    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : Direction.fromYRot(getPlayer().getYRot());
    }
}
