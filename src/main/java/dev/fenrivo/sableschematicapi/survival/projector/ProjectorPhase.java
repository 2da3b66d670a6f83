/*
 * Lifecycle states of a projector: busy covers VALIDATING through REVEALING, and admission covers
 * the same states except REVEALING.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

public enum ProjectorPhase {
    IDLE,
    VALIDATING,
    SCANNING_TERRAIN,
    PLACING,
    REVEALING,
    FAILED,
    COMPLETED;

    public boolean busy() {
        return this == VALIDATING || this == SCANNING_TERRAIN || this == PLACING || this == REVEALING;
    }

    public boolean admission() {
        return this == VALIDATING || this == SCANNING_TERRAIN || this == PLACING;
    }
}
