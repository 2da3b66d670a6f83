// Stand-in for Minecraft's BlockPlaceContext: a use that places a block, beside the clicked one unless that one is air.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = getLevel().getBlockState(super.getClickedPos()).isAir();
    }

    /** Where the block goes, as decided when the use began. */
    @Override
    public BlockPos getClickedPos() {
        // Only air is replaced here; Minecraft asks the clicked block whether it can be replaced.
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    /** The horizontal way the placing player looks; north without a player. */
    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : Direction.fromYRot(getPlayer().getYRot());
    }
}
