package dev.fenrivo.sableschematicapi.survival.client;

/** Hands the client's local blueprint files to the blueprint table. */
public final class BlueprintTableClientLocalFiles {
    private BlueprintTableClientLocalFiles() {
    }

    /**
     * Does nothing, so calling it any number of times has no effect.
     */
    public static void register() {
        // No blueprint table is in this build; the manuscript reads the local files itself.
    }
}
