/*
 * A consumer's answer to a start request: accepted, or rejected with a message. The compact
 * constructor turns a null message into "".
 */
package dev.fenrivo.sableschematicapi.api.honeywelder;

public record HoneyWelderStartResult(boolean accepted, String message) {

    public HoneyWelderStartResult {
        message = message == null ? "" : message;
    }

    /**
     * An accepted result carries an empty message.
     */
    public static HoneyWelderStartResult accept() {
        return new HoneyWelderStartResult(true, "");
    }

    public static HoneyWelderStartResult reject(String message) {
        return new HoneyWelderStartResult(false, message);
    }
}
