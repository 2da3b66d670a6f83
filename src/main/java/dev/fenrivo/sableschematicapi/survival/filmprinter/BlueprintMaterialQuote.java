/*
 * Holds the outcome of pricing a blueprint for film printing. An admitted quote carries merged
 * material cost lines and a work total. A rejected quote carries one issue, no lines and zero
 * work.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public record BlueprintMaterialQuote(List<CostLine> lines, long workUnits, Optional<BlueprintQuoteIssue> issue) {
    public BlueprintMaterialQuote {
        // Null lines throw. List.copyOf stores an immutable copy, so later edits to the caller's
        // list leave the quote unchanged.
        lines = List.copyOf(Objects.requireNonNull(lines, "lines"));
        if (workUnits < 0L) {
            throw new IllegalArgumentException("workUnits must be non-negative");
        }
        // A null issue becomes empty, so the quote counts as admitted.
        issue = issue == null ? Optional.empty() : issue;
    }

    public static BlueprintMaterialQuote admitted(List<CostLine> lines, long workUnits) {
        return new BlueprintMaterialQuote(lines, workUnits, Optional.empty());
    }

    public static BlueprintMaterialQuote rejected(BlueprintQuoteIssue issue) {
        return new BlueprintMaterialQuote(List.of(), 0L, Optional.of(issue));
    }

    public boolean admitted() {
        return issue.isEmpty();
    }

    /**
     * Returns the count of the first line whose stack matches the template's item and components,
     * ignoring the template's own count, or 0 if no line matches.
     */
    public int requiredCount(ItemStack template) {
        for (CostLine line : lines) {
            if (ItemStack.isSameItemSameComponents(template, line.stack())) {
                return line.stack().getCount();
            }
        }
        return 0;
    }
}
