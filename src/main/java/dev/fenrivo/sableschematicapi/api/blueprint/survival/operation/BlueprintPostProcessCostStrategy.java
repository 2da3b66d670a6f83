package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostQuote;

/** Prices operations of its type in one pass. */
@FunctionalInterface
public interface BlueprintPostProcessCostStrategy<T extends BlueprintPostProcessOperation> {
    /**
     * Use CostQuote.FREE to charge nothing, or DENIED to refuse.
     */
    CostQuote quote(T operation, BlueprintPostProcessCostContext context);
}
