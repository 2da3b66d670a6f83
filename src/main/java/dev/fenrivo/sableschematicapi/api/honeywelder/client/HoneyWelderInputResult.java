/*
 * Outcome of client input handling: whether the input was consumed and whether the hand should
 * swing.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder.client;

public record HoneyWelderInputResult(boolean consumed, boolean swingHand) {
    /**
     * Shared result meaning neither consumed nor swung.
     */
    public static final HoneyWelderInputResult PASS = new HoneyWelderInputResult(false, false);

    public static HoneyWelderInputResult consume(boolean swingHand) {
        return new HoneyWelderInputResult(true, swingHand);
    }
}
