/*
 * Holds one rule's charge as an immutable line list and a severity, with shortcuts for free,
 * denied and payable quotes.
 */
package dev.fenrivo.sableschematicapi.api.blueprint.survival;

import java.util.List;
import java.util.Objects;

/** What one rule charges: its lines, or DENY, which refuses the build. */
public record CostQuote(List<CostLine> lines, CostSeverity severity) {
    public static final CostQuote FREE = new CostQuote(List.of(), CostSeverity.OK);
    public static final CostQuote DENIED = new CostQuote(List.of(), CostSeverity.DENY);

    public CostQuote {
        // List.copyOf rejects a null list or null line and detaches the quote from later changes
        // to the caller's list.
        lines = List.copyOf(lines);
        severity = Objects.requireNonNull(severity, "severity");
    }

    public static CostQuote of(List<CostLine> lines) {
        return new CostQuote(lines, CostSeverity.OK);
    }
}
