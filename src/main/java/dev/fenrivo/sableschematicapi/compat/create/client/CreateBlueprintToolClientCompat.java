package dev.fenrivo.sableschematicapi.compat.create.client;

/** The blueprint tool's client side of Create compat; touched only when Create is loaded. */
public final class CreateBlueprintToolClientCompat {
    private CreateBlueprintToolClientCompat() {
    }

    /**
     * It does nothing, so calling it once or many times has the same effect.
     */
    public static void register() {
        // No blueprint tool is in this build, so Create has nothing to be joined to on the client.
    }
}
