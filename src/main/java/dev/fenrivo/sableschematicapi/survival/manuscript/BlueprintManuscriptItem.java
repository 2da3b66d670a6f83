package dev.fenrivo.sableschematicapi.survival.manuscript;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Holds a reference to one stored blueprint. Using it opens the manuscript screen on the client,
 * which begins a session with the server.
 */
public final class BlueprintManuscriptItem extends Item {

    public BlueprintManuscriptItem(final Properties properties) {
        super(properties);
    }

    /**
     * A stack with no component reads as EMPTY, never null.
     */
    public static BlueprintManuscriptState state(final ItemStack stack) {
        return stack.getOrDefault(
                SableSchematicApiDataComponents.BLUEPRINT_MANUSCRIPT_STATE.get(),
                BlueprintManuscriptState.EMPTY);
    }

    /**
     * Changes the given stack in place: the server's manuscript session keeps this very instance.
     */
    public static void setState(final ItemStack stack, final BlueprintManuscriptState state) {
        // Null is stored as EMPTY, so state() never meets a null component.
        stack.set(
                SableSchematicApiDataComponents.BLUEPRINT_MANUSCRIPT_STATE.get(),
                state == null ? BlueprintManuscriptState.EMPTY : state);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Only the client opens the screen. On the server this use changes nothing and just
        // reports success.
        if (level.isClientSide()) {
            BlueprintManuscriptClientAccess.open(hand);
        }
        // The same stack is returned on both sides, so the held item is never swapped by using it.
        return new InteractionResultHolder<>(level.isClientSide() ? InteractionResult.CONSUME : InteractionResult.SUCCESS, stack);
    }
}
