// Stand-in for Sable's SableEventPlatform: where mods hook into Sable's events; the container-ready listeners are
// kept and told by the sub-level containers.
package dev.ryanhcode.sable.platform;

import dev.ryanhcode.sable.api.event.SableSubLevelContainerReadyEvent;

import java.util.ArrayList;
import java.util.List;

public class SableEventPlatform {
    public static final SableEventPlatform INSTANCE = new SableEventPlatform();
    private final List<SableSubLevelContainerReadyEvent> subLevelContainerReadyListeners = new ArrayList<>();

    /** Tells the listener of each level's container once it is ready, with the sub-levels and tickets it holds. */
    public synchronized void onSubLevelContainerReady(SableSubLevelContainerReadyEvent listener) {
        subLevelContainerReadyListeners.add(listener);
    }

    public synchronized List<SableSubLevelContainerReadyEvent> subLevelContainerReadyListeners() {
        return List.copyOf(subLevelContainerReadyListeners);
    }
}
