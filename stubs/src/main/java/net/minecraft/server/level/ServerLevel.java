// Stand-in for Minecraft's ServerLevel: a dimension of the integrated server. Its block changes go to the players in
// it as block update packets, with the block entity's update packet. Its game time advances with each tick.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    /** One server tick of this level. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<ClientGamePacketListener> data = blockEntity == null ? null : blockEntity.getUpdatePacket();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this) {
                player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
                if (data != null) {
                    player.connection.send(data);
                }
            }
        }
    }
}
