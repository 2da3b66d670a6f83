/*
 * Compact printer status stored on the item for display in its tooltip. In the codec every field
 * is optional, with defaults: an empty task name, the IDLE phase, zero work, no inventory and zero
 * refund items. A summary with missing keys therefore still decodes.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record FilmPrinterItemSummary(String taskName, String phase, long completedWork,
                                     long totalWork, boolean hasInventory, int refundItems) {
    public static final Codec<FilmPrinterItemSummary> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("task_name", "").forGetter(FilmPrinterItemSummary::taskName),
            Codec.STRING.optionalFieldOf("phase", FilmPrinterPhase.IDLE.name()).forGetter(FilmPrinterItemSummary::phase),
            Codec.LONG.optionalFieldOf("completed_work", 0L).forGetter(FilmPrinterItemSummary::completedWork),
            Codec.LONG.optionalFieldOf("total_work", 0L).forGetter(FilmPrinterItemSummary::totalWork),
            Codec.BOOL.optionalFieldOf("has_inventory", false).forGetter(FilmPrinterItemSummary::hasInventory),
            Codec.INT.optionalFieldOf("refund_items", 0).forGetter(FilmPrinterItemSummary::refundItems)
    ).apply(instance, FilmPrinterItemSummary::new));
}
