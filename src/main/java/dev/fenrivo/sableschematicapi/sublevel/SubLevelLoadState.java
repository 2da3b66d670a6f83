package dev.fenrivo.sableschematicapi.sublevel;

/**
 * Whether a body is in memory. Sable holds every sub-level of a running level loaded, so each record is LOADED;
 * the client shows any other state as stored.
 */
public enum SubLevelLoadState {
    /**
     * The only state, because every record describes a body that is held in memory.
     */
    LOADED
}
