/*
 * Cost strategy that quotes a post-process operation in slices. begin creates a Cursor for one
 * operation, and each step call is given a work-unit budget. Each step returns a quote, the units
 * spent and a done flag.
 */
package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostQuote;

public interface BlueprintIncrementalPostProcessCostStrategy<T extends BlueprintPostProcessOperation> extends BlueprintPostProcessCostStrategy<T> {

    Cursor begin(T operation, BlueprintPostProcessCostContext context);

    interface Cursor {
        Step step(int workUnitBudget);
    }

    record Step(CostQuote quote, int workUnits, boolean done) {

        /**
         * Negative workUnits throw; zero is accepted.
         */
        public Step {
            if (workUnits < 0) {
                throw new IllegalArgumentException("workUnits must be non-negative");
            }
        }
    }
}
