/*
 * Kinds of player input the client offers to a consumer's handleInput.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder.client;

public enum HoneyWelderInputIntent {
    ATTACK,
    USE
}
