/*
 * Checks and takes a quote's materials from the sources around a printer. Both entry points fetch
 * the source list afresh and check that every line is affordable. To pay a line, consume uses the
 * first unlimited source that covers it; otherwise it drains the sources in list order. Items
 * taken from limited sources are merged into a receipt. The result is SUCCESS, or PARTIAL_FAILURE
 * if a source yields less than was needed partway through, with the items already taken recorded.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;
import dev.fenrivo.sableschematicapi.survival.BlueprintCannonMaterialSource;
import dev.fenrivo.sableschematicapi.survival.BlueprintCannonMaterialSources;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class FilmPrinterPayment {
    private FilmPrinterPayment() {
    }

    /**
     * True only if each line on its own is covered by the sources.
     */
    public static boolean canAfford(ServerLevel level, BlockPos printerPos, BlueprintMaterialQuote quote) {
        List<BlueprintCannonMaterialSource> sources = BlueprintCannonMaterialSources.sources(level, printerPos);
        for (CostLine line : quote.lines()) {
            if (!canAfford(line.stack(), sources)) {
                return false;
            }
        }
        return true;
    }

    public static Result consume(ServerLevel level, BlockPos printerPos, BlueprintMaterialQuote quote) {
        List<BlueprintCannonMaterialSource> sources = BlueprintCannonMaterialSources.sources(level, printerPos);
        // Every line is checked before anything is removed, so an unaffordable quote returns
        // NOT_AFFORDABLE and consumes nothing.
        for (CostLine line : quote.lines()) {
            if (!canAfford(line.stack(), sources)) {
                return Result.notStarted();
            }
        }
        List<ItemStack> removed = new ArrayList<>();
        for (CostLine line : quote.lines()) {
            ItemStack required = line.stack();
            // Unlimited sources are not recorded in the receipt.
            BlueprintCannonMaterialSource unlimited = firstUnlimited(required, sources);
            if (unlimited != null) {
                if (unlimited.consume(required, required.getCount()) < required.getCount()) {
                    // Stops at once and returns only the limited-source removals made so far.
                    return Result.partial(new PaymentReceipt(removed));
                }
                continue;
            }
            int remaining = required.getCount();
            for (BlueprintCannonMaterialSource source : sources) {
                if (remaining <= 0) {
                    break;
                }
                // Clamps what a source reports to between 0 and the amount still needed. For
                // example, with 10 needed, a first source taking 4 leaves 6; a second source that
                // reports 8 is recorded as 6.
                int consumed = Math.max(0, Math.min(remaining, source.consume(required, remaining)));
                if (consumed > 0) {
                    PaymentReceipt.merge(removed, required.copyWithCount(consumed));
                    remaining -= consumed;
                }
            }
            // Sources that together fell short leave the earlier removals in the partial receipt.
            if (remaining > 0) {
                return Result.partial(new PaymentReceipt(removed));
            }
        }
        return Result.success(new PaymentReceipt(removed));
    }

    /**
     * An empty stack is always affordable. Otherwise availability is summed in list order and
     * stops early once enough is found. Any unlimited source reached before that point makes the
     * line affordable, whatever it reports as available.
     */
    private static boolean canAfford(ItemStack required, List<BlueprintCannonMaterialSource> sources) {
        if (required.isEmpty()) {
            return true;
        }
        int available = 0;
        for (BlueprintCannonMaterialSource source : sources) {
            if (source.unlimited()) {
                return true;
            }
            // Negative availability counts as zero. The long sum is capped at Integer.MAX_VALUE,
            // so large totals cannot wrap.
            long sum = (long) available + Math.max(0, source.available(required));
            available = sum >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
            if (available >= required.getCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike canAfford, requires the unlimited source to also report enough availability for the
     * full count; returns null if none does.
     */
    private static BlueprintCannonMaterialSource firstUnlimited(
            ItemStack required,
            List<BlueprintCannonMaterialSource> sources
    ) {
        for (BlueprintCannonMaterialSource source : sources) {
            if (source.unlimited() && source.available(required) >= required.getCount()) {
                return source;
            }
        }
        return null;
    }

    /**
     * The receipt lists what limited sources actually gave up, so a caller can use it after a
     * partial failure.
     */
    public record Result(Status status, PaymentReceipt receipt) {
        public static Result success(PaymentReceipt receipt) {
            return new Result(Status.SUCCESS, receipt);
        }

        public static Result partial(PaymentReceipt receipt) {
            return new Result(Status.PARTIAL_FAILURE, receipt);
        }

        public static Result notStarted() {
            return new Result(Status.NOT_AFFORDABLE, PaymentReceipt.EMPTY);
        }
    }

    public enum Status {SUCCESS, NOT_AFFORDABLE, PARTIAL_FAILURE}
}
