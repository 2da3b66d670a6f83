// Stand-in for Minecraft's ClientGamePacketListener: what the client does with the game packets the server sends.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
