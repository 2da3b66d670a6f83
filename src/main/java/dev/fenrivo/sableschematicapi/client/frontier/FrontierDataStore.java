package dev.fenrivo.sableschematicapi.client.frontier;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

/** The reveal clip plane of each client body; an entry goes when its body is no longer held anywhere. */
public final class FrontierDataStore {
    /**
     * A WeakHashMap is not synchronized, so it must be used from one thread only.
     */
    private static final Map<ClientSubLevel, SableFrontierData> DATA = new WeakHashMap<>();

    private FrontierDataStore() {
    }

    @Nullable
    public static SableFrontierData get(ClientSubLevel subLevel) {
        return DATA.get(subLevel);
    }

    public static SableFrontierData getOrCreate(ClientSubLevel subLevel) {
        // A new entry starts disabled, with a zero normal, distance and gradient width.
        return DATA.computeIfAbsent(subLevel, key -> new SableFrontierData());
    }
}
