// Stand-in for NeoForge's IPayloadContext: the receiving side's player; handlers run on the main thread here.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
