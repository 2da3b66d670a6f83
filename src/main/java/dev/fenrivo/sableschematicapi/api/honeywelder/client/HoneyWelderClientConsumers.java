/*
 * Client registry that mirrors the server one: consumers are keyed by id in insertion order, and
 * every method synchronizes on the class. register throws on a null consumer or id, and on a
 * different consumer reusing an id. Registering the same instance again passes. find returns empty
 * for a null or unknown id.
 */
package dev.fenrivo.sableschematicapi.api.honeywelder.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class HoneyWelderClientConsumers {
    private static final Map<ResourceLocation, HoneyWelderClientConsumer> CONSUMERS = new LinkedHashMap<>();

    private HoneyWelderClientConsumers() {
    }

    public static synchronized void register(HoneyWelderClientConsumer consumer) {
        if (consumer == null || consumer.id() == null)
            throw new IllegalArgumentException("Honey welder client consumer and id must be non-null.");
        // putIfAbsent keeps the first consumer; the identity check below tells a repeat
        // registration apart from a conflict.
        HoneyWelderClientConsumer previous = CONSUMERS.putIfAbsent(consumer.id(), consumer);
        if (previous != null && previous != consumer)
            throw new IllegalStateException("Duplicate honey welder client consumer: " + consumer.id());
    }

    public static synchronized Optional<HoneyWelderClientConsumer> find(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : CONSUMERS.get(id));
    }
}
