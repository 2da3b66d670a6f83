package dev.fenrivo.sableschematicapi.api.blueprint.survival;

/** Whether a cost quote can be paid, or refuses the build. */
public enum CostSeverity {
    OK,
    /**
     * Refuses the build, as CostQuote.DENIED does with no lines.
     */
    DENY
}
