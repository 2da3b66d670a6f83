// Stand-in for Minecraft's DamageSource: what killed an entity, kept as a message id.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}
