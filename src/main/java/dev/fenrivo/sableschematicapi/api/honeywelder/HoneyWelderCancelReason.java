/*
 * Causes a welder session can end with, passed to cancel and sessionEnded hooks.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder;

public enum HoneyWelderCancelReason {
    USER,
    ITEM_CHANGED,
    DEATH,
    LOGOUT,
    DIMENSION_CHANGED,
    SERVER_STOPPED,
    CONSUMER_MISSING
}
