package dev.fenrivo.sableschematicapi.survival.projector;

/**
 * A projector run that cannot go on. It is checked, so every step of admission and placement
 * declares it, and it carries the translation key of the status the projector shows.
 */
public final class ProjectorAdmissionException extends Exception {
    private final String translationKey;

    /**
     * The key doubles as the message, so logs show which status the projector displayed.
     */
    public ProjectorAdmissionException(final String translationKey) {
        super(translationKey);
        this.translationKey = translationKey;
    }

    /**
     * Keeps the underlying cause for logs; players still see only the key.
     */
    public ProjectorAdmissionException(final String translationKey, final Throwable cause) {
        super(translationKey, cause);
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return this.translationKey;
    }
}
