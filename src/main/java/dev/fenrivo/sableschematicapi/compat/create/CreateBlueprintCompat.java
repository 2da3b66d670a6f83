package dev.fenrivo.sableschematicapi.compat.create;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import dev.fenrivo.sableschematicapi.survival.BudgetLine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Create's clipboard. Only called where Create is loaded: the callers check the mod list first. */
public final class CreateBlueprintCompat {
    /** As many lines as one clipboard page shows. */
    private static final int ENTRIES_PER_PAGE = 8;

    private CreateBlueprintCompat() {
    }

    public static boolean isClipboard(ItemStack stack) {
        return stack.is(AllItems.CLIPBOARD.get());
    }

    /**
     * Replaces the clipboard's pages with the budget as a checklist, one ticked or open line per
     * material with its gathered and required counts; an unlimited material counts as gathered.
     * Returns false, leaving the stack alone, when it is no clipboard or the budget is empty.
     */
    public static boolean writeBudgetToClipboard(ItemStack clipboard, List<BudgetLine> lines) {
        if (!isClipboard(clipboard) || lines.isEmpty()) {
            return false;
        }
        List<List<ClipboardEntry>> pages = new ArrayList<>();
        // Example: 19 lines make pages of 8, 8 and 3.
        for (int start = 0; start < lines.size(); start += ENTRIES_PER_PAGE) {
            List<ClipboardEntry> page = new ArrayList<>();
            for (BudgetLine line : lines.subList(start, Math.min(lines.size(), start + ENTRIES_PER_PAGE))) {
                // Capped at the requirement, so a line never shows more gathered than required. An
                // unlimited material shows its full requirement.
                int gathered = line.unlimited() ? line.required() : Math.min(line.available(), line.required());
                page.add(new ClipboardEntry(line.satisfied(), Component.translatable(
                        "sable_schematic_api.film_printer.clipboard_line", line.item().getHoverName(), gathered, line.required()),
                        line.item().copy()));
            }
            pages.add(List.copyOf(page));
        }
        // This replaces every page already on the clipboard, not just the first ones.
        clipboard.set(AllDataComponents.CLIPBOARD_PAGES.get(), List.copyOf(pages));
        return true;
    }
}
