package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Where addons add post-process support: a parser per sidecar id, and a mapper and a cost
 * strategy per operation type. The quote compiler reads all three.
 */
public final class BlueprintPostProcessRegistry {
    /**
     * LinkedHashMaps keep registration order. Every access goes through a synchronized static
     * method, so registering from several threads is serialized.
     */
    private static final Map<ResourceLocation, BlueprintPostProcessOperationParser> PARSERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, BlueprintPostProcessMapper<?>> MAPPERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, BlueprintPostProcessCostStrategy<?>> COSTS = new LinkedHashMap<>();

    private BlueprintPostProcessRegistry() {
    }

    /**
     * Registering the same instance twice is allowed; a different entry for an existing id throws
     * and keeps the first one. The same holds for mappers and cost strategies.
     */
    public static synchronized void registerParser(ResourceLocation sidecarId, BlueprintPostProcessOperationParser parser) {
        put(PARSERS, sidecarId, parser, "parser");
    }

    public static synchronized <T extends BlueprintPostProcessOperation> void registerMapper(ResourceLocation type, BlueprintPostProcessMapper<T> mapper) {
        put(MAPPERS, type, mapper, "mapper");
    }

    public static synchronized <T extends BlueprintPostProcessOperation> void registerCost(ResourceLocation type, BlueprintPostProcessCostStrategy<T> strategy) {
        put(COSTS, type, strategy, "cost strategy");
    }

    /** An immutable snapshot of the sidecar ids that have a parser. */
    public static synchronized Set<ResourceLocation> registeredSidecarIds() {
        return Set.copyOf(PARSERS.keySet());
    }

    @Nullable
    public static synchronized BlueprintPostProcessOperationParser parser(ResourceLocation sidecarId) {
        return PARSERS.get(sidecarId);
    }

    /** The caller names the operation type it expects; the entry was registered for that type. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BlueprintPostProcessOperation> BlueprintPostProcessMapper<T> mapper(ResourceLocation type) {
        // An entry registered for another operation type is not caught here: it fails later with a
        // ClassCastException where the result is used.
        return (BlueprintPostProcessMapper<T>) MAPPERS.get(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BlueprintPostProcessOperation> BlueprintPostProcessCostStrategy<T> cost(ResourceLocation type) {
        return (BlueprintPostProcessCostStrategy<T>) COSTS.get(type);
    }

    /**
     * A null id or value throws IllegalArgumentException before anything is stored.
     */
    private static <V> void put(Map<ResourceLocation, V> entries, ResourceLocation id, V value, String kind) {
        if (id == null || value == null) {
            throw new IllegalArgumentException("Post-process " + kind + " and id must be non-null.");
        }
        // putIfAbsent always keeps the first entry. Passing that same instance again returns it
        // and passes; any other value throws, and the first entry is left in place.
        V previous = entries.putIfAbsent(id, value);
        if (previous != null && previous != value) {
            throw new IllegalStateException("Duplicate post-process " + kind + ": " + id);
        }
    }
}
