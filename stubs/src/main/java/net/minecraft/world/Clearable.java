// Stand-in for Minecraft's Clearable: something holding contents that can be emptied without dropping them.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
