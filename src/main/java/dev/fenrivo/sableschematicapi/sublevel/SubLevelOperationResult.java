package dev.fenrivo.sableschematicapi.sublevel;

import net.minecraft.network.chat.Component;

/** What a sub-level service did: whether it worked, a line for the player, and how many bodies it changed. */
public record SubLevelOperationResult(boolean success, String message, int affectedSubLevels) {
    public static SubLevelOperationResult success(String message, int affectedSubLevels) {
        return new SubLevelOperationResult(true, message, affectedSubLevels);
    }

    /**
     * A failure always reports zero bodies changed.
     */
    public static SubLevelOperationResult failure(String message) {
        return new SubLevelOperationResult(false, message, 0);
    }

    /**
     * The message is shown as literal text, not looked up as a translation key.
     */
    public Component asComponent() {
        return Component.literal(message);
    }
}
