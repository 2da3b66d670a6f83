// Stand-in for FML's FMLClientSetupEvent: the client's setup step on the mod bus. Work queued with enqueueWork runs
// on the main thread once every mod has had the event; the host does that right after posting it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /** Host: runs the queued work, in the order it was queued. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
