// Stand-in for Minecraft's ClientLevel: the client's view of one dimension, and its game time, which the client's
// tick advances from the time the server sends when the player joins the dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private long gameTime;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void tickTime() {
        gameTime++;
    }
}
