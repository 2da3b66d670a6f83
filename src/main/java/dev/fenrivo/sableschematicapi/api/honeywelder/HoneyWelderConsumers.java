/*
 * Process-wide registry of server welder consumers, keyed by id and kept in insertion order. Every
 * method synchronizes on the class, so threads share one consistent map. register throws if the
 * consumer or its id is null, or if a different consumer claims an id already taken.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class HoneyWelderConsumers {
    private static final Map<ResourceLocation, HoneyWelderConsumer> CONSUMERS = new LinkedHashMap<>();

    private HoneyWelderConsumers() {
    }

    public static synchronized void register(HoneyWelderConsumer consumer) {
        if (consumer == null || consumer.id() == null)
            throw new IllegalArgumentException("Honey welder consumer and id must be non-null.");
        // putIfAbsent keeps the first entry. The identity check below lets the same instance be
        // registered again without error.
        HoneyWelderConsumer previous = CONSUMERS.putIfAbsent(consumer.id(), consumer);
        if (previous != null && previous != consumer)
            throw new IllegalStateException("Duplicate honey welder consumer: " + consumer.id());
    }

    public static synchronized Optional<HoneyWelderConsumer> find(ResourceLocation id) {
        // A null id returns empty instead of querying the map.
        return Optional.ofNullable(id == null ? null : CONSUMERS.get(id));
    }

    public static synchronized Collection<HoneyWelderConsumer> values() {
        // The copy is sorted by id string, for example "a:z" before "b:a", and returned
        // unmodifiable, so the order does not depend on registration order.
        ArrayList<HoneyWelderConsumer> values = new ArrayList<>(CONSUMERS.values());
        values.sort(Comparator.comparing(consumer -> consumer.id().toString()));
        return List.copyOf(values);
    }
}
