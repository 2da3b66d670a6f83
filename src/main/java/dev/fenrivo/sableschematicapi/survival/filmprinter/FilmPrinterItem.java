/*
 * Block item for the film printer that keeps printer state while the printer is held as an item.
 * When placed on the server, it restores any saved portable data into the new block entity. Its
 * tooltip reads a stored summary component and shows the task, the phase, progress, the refund
 * count, and whether items are stored inside.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.survival.SableSchematicApiDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public final class FilmPrinterItem extends BlockItem {
    public FilmPrinterItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The portable state is read from the held stack before placement runs.
        FilmPrinterPortableState portable = context.getItemInHand()
                .get(SableSchematicApiDataComponents.FILM_PRINTER_PORTABLE_STATE.get());
        InteractionResult result = super.place(context);
        // Data is restored only when placement consumed the action, the level is the server, and a
        // film printer block entity is found at the clicked position.
        if (portable != null && result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FilmPrinterBlockEntity printer) {
            printer.restorePortableData(portable.data(), context.getLevel().registryAccess());
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        FilmPrinterItemSummary summary = stack.get(SableSchematicApiDataComponents.FILM_PRINTER_ITEM_SUMMARY.get());
        if (summary == null) {
            return;
        }
        // Without a summary component, only the base tooltip shows.
        String phase = summary.phase();
        String name = summary.taskName();
        if (!name.isBlank()) {
            tooltip.add(Component.translatable("tooltip.sable_schematic_api.film_printer.task", name)
                    .withStyle(ChatFormatting.AQUA));
        }
        // The phase line is hidden when the phase is blank or IDLE.
        if (!phase.isBlank() && !phase.equals(FilmPrinterPhase.IDLE.name())) {
            tooltip.add(Component.translatable("tooltip.sable_schematic_api.film_printer.state", phase)
                    .withStyle(ChatFormatting.GRAY));
        }
        long total = summary.totalWork();
        // Progress shows only when total work is positive, for example 40 of 100.
        if (total > 0L) {
            tooltip.add(Component.translatable(
                            "tooltip.sable_schematic_api.film_printer.progress",
                            summary.completedWork(),
                            total).withStyle(ChatFormatting.GRAY));
        }
        if (summary.refundItems() > 0) {
            tooltip.add(Component.translatable("tooltip.sable_schematic_api.film_printer.refund", summary.refundItems())
                    .withStyle(ChatFormatting.GOLD));
        }
        // The line about stored items shows only when nothing else explains the contents: no task
        // name and no refund count.
        if (summary.hasInventory() && name.isBlank() && summary.refundItems() == 0) {
            tooltip.add(Component.translatable("tooltip.sable_schematic_api.film_printer.contains_items")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
