/*
 * Pairs a short code with a player-facing message that explains a refused quote. A null code
 * becomes "unknown"; a null message throws.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import java.util.Objects;

import net.minecraft.network.chat.Component;

public record BlueprintQuoteIssue(String code, Component message) {
    public BlueprintQuoteIssue {
        code = Objects.requireNonNullElse(code, "unknown");
        message = Objects.requireNonNull(message, "message");
    }

    public static BlueprintQuoteIssue of(String code, String message) {
        return new BlueprintQuoteIssue(code, Component.literal(message));
    }
}
