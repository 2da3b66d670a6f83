// Stand-in for Minecraft's Options: the attack and use key mappings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    public final KeyMapping keyUse = new KeyMapping("key.use");
}
