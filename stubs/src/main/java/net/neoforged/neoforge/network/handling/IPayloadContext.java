// Stand-in for NeoForge's IPayloadContext: the receiving side's player; handlers already run on the main
// thread here, so queued work runs at once.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        return CompletableFuture.runAsync(task, Runnable::run);
    }
}
