// Stand-in for Minecraft's ChatFormatting: the text colours the mod styles its messages with.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    RED,
    GOLD,
    YELLOW
}
