// Stand-in for Minecraft's Packet: a game packet, handled by the receiving side's packet listener. Between the
// integrated server and its client in one JVM, packets cross as objects.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T handler);
}
