package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

/** Decides whether operations of its type may run for a placement. */
@FunctionalInterface
public interface BlueprintPostProcessMapper<T extends BlueprintPostProcessOperation> {
    /**
     * Receives operations of the type it was registered under.
     */
    AdmissionResult admit(T operation, BlueprintPostProcessAdmissionContext context);
}
