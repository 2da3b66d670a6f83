// Stand-in for Minecraft's StateDefinition: the properties an owner (a block) declares, and its first state.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) {
        this.any = any;
    }

    /** The state with every property at its first possible value. */
    public S any() {
        return any;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                if (this.properties.contains(property)) {
                    throw new IllegalArgumentException("Duplicate property " + property.getName());
                }
                this.properties.add(property);
            }
            return this;
        }

        /** The factory makes a state of the owner from its property values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> property : properties) {
                values.put(property, property.getPossibleValues().getFirst());
            }
            // Only the first state is built here. Minecraft builds every combination of values.
            return new StateDefinition<>(factory.apply(owner, values));
        }
    }
}
