package dev.fenrivo.sableschematicapi.survival.manuscript;

import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;

/**
 * The bridge from the common manuscript item to the client's manuscript session: the client entry
 * point registers the callback, so common code never loads a client class. On a dedicated server
 * nothing is registered and opening does nothing.
 */
public final class BlueprintManuscriptClientAccess {
    /**
     * The default does nothing, so open() has no effect until a client registers an opener.
     */
    private static Consumer<InteractionHand> opener = hand -> {
    };

    private BlueprintManuscriptClientAccess() {
    }

    /**
     * Replaces any earlier opener, so the last registration wins.
     */
    public static void register(final Consumer<InteractionHand> clientOpener) {
        opener = clientOpener;
    }

    public static void open(final InteractionHand hand) {
        opener.accept(hand);
    }
}
