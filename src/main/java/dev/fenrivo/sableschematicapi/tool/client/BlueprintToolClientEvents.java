package dev.fenrivo.sableschematicapi.tool.client;

/** Client game-bus listeners of the blueprint tool. */
public final class BlueprintToolClientEvents {
    private BlueprintToolClientEvents() {
    }

    /**
     * Registers no listener, however often it is called.
     */
    public static void register() {
        // No blueprint tool is in this build, so there is nothing to listen for.
    }
}
