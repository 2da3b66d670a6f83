/*
 * States a film printer can report; IDLE is the phase that item summaries treat as the default.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

public enum FilmPrinterPhase {
    IDLE,
    MANUFACTURING,
    OUTPUT_BLOCKED,
    FAILED,
    REFUNDING
}
