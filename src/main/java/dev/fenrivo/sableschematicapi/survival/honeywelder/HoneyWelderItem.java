/*
 * Defines the honey welder item. Sneak-using it in the main hand opens a held-item UI built by
 * HoneyWelderUiRenderer. The tooltip and the fuel bar read fuel and the selected consumer from the
 * HoneyWelderState stored on the stack. The static is check is also used by the server session
 * code to decide whether a player is still holding a welder.
 */
package dev.fenrivo.sableschematicapi.survival.honeywelder;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import dev.fenrivo.sableschematicapi.api.honeywelder.HoneyWelderConsumers;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class HoneyWelderItem extends Item implements HeldItemUIMenuType.HeldItemUI {
    private static final int FUEL_BAR_COLOR = 0xE3A62F;

    public HoneyWelderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only sneaking with the main hand opens the UI; any other use passes so normal item
        // handling continues.
        if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown()) {
            // The menu is opened on the server only, while both sides report the use as handled:
            // CONSUME on the client, SUCCESS on the server.
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                HeldItemUIMenuType.openUI(serverPlayer, hand);
            }
            return new InteractionResultHolder<>(level.isClientSide() ? InteractionResult.CONSUME : InteractionResult.SUCCESS, stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public ModularUI createUI(HeldItemUIMenuType.HeldItemUIHolder holder) {
        return HoneyWelderUiRenderer.render(holder);
    }

    @Override
    public boolean stillValid(HeldItemUIMenuType.HeldItemUIHolder holder) {
        // The menu stays open only while the main hand holds some welder; this checks the item
        // type, not that it is the same stack that opened it.
        return holder.hand == InteractionHand.MAIN_HAND && is(holder.player.getMainHandItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        HoneyWelderState state = HoneyWelderState.read(stack);
        tooltipComponents.add(Component.translatable(
                "tooltip.sable_schematic_api.honey_welder.fuel",
                state.fuel(),
                HoneyWelderConfig.capacity()
        ).withStyle(ChatFormatting.GOLD));

        // If the selected id is registered, its label is shown. If an id is selected but not
        // registered, consumer_missing is shown with the raw id. If nothing is selected,
        // consumer_none is shown.
        Component consumer = state.selectedConsumer()
                .flatMap(HoneyWelderConsumers::find)
                .map(value -> value.label().copy())
                .orElseGet(() -> state.selectedConsumer()
                        .map(id -> Component.translatable("tooltip.sable_schematic_api.honey_welder.consumer_missing", id))
                        .orElseGet(() -> Component.translatable("tooltip.sable_schematic_api.honey_welder.consumer_none")));
        tooltipComponents.add(Component.translatable("tooltip.sable_schematic_api.honey_welder.consumer", consumer).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.sable_schematic_api.honey_welder.open").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is hidden when the welder has no fuel.
        return HoneyWelderState.read(stack).fuel() > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales fuel against capacity onto the 13-pixel bar; for example, fuel 50 of capacity 200
        // gives 0.25 * 13 = 3.25, which rounds to 3.
        return Math.round(13.0F * Mth.clamp((float) HoneyWelderState.read(stack).fuel() / HoneyWelderConfig.capacity(), 0.0F, 1.0F));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return FUEL_BAR_COLOR;
    }

    public static boolean is(ItemStack stack) {
        // Null-tolerant so callers can pass any held stack, including an empty hand.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HoneyWelderItem;
    }
}
