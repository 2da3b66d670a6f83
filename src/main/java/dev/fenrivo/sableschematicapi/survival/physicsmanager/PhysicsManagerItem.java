package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Used in the main hand it opens the physics manager screen for a creative operator, and tells anyone else that
 * they may not.
 */
public final class PhysicsManagerItem extends Item implements HeldItemUIMenuType.HeldItemUI {
    public PhysicsManagerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An off-hand use passes, so the item in the other hand can act. stillValid also requires
        // the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stack);
        }
        // Only the server decides and opens the menu; the client reports the use as consumed.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (canUse(serverPlayer)) {
                HeldItemUIMenuType.openUI(serverPlayer, hand);
            } else {
                // true sends the refusal to the action bar, not the chat.
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.sable_schematic_api.physics_manager.permission").withStyle(ChatFormatting.RED), true);
            }
        }
        // Both sides report the use as handled even after a refusal, so nothing else acts on this
        // click.
        return new InteractionResultHolder<>(level.isClientSide() ? InteractionResult.CONSUME : InteractionResult.SUCCESS, stack);
    }

    @Override
    public ModularUI createUI(HeldItemUIMenuType.HeldItemUIHolder holder) {
        return PhysicsManagerUiRenderer.render(holder);
    }

    @Override
    public boolean stillValid(HeldItemUIMenuType.HeldItemUIHolder holder) {
        // The screen closes once the main hand no longer holds a physics manager, e.g. after the
        // item is dropped or swapped away.
        return holder.hand == InteractionHand.MAIN_HAND && is(holder.player.getMainHandItem());
    }

    /** Creative mode and permission level 2, as the server actions' refusal text says. */
    public static boolean canUse(ServerPlayer player) {
        // Both are required: an operator in survival is refused, and so is a creative player below
        // level 2.
        return player.isCreative() && player.hasPermissions(2);
    }

    public static boolean is(ItemStack stack) {
        // Null and empty stacks are false.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof PhysicsManagerItem;
    }
}
