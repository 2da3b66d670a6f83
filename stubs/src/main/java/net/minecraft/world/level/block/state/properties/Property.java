// Stand-in for Minecraft's Property: a named block-state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** In order; the first is the value a new state definition starts with. */
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
