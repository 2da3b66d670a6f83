// Stand-in for NeoForge's ModConfigSpec: sectioned values with defaults and ranges; a value reads only once
// its spec is loaded, which registering the config does here.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(value -> value.spec = this);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Here this marks the spec loaded, which is what lets get() read values; NeoForge's
     * afterReload only clears the values' caches, and loading comes from reading the config file.
     */
    public void afterReload() {
        loaded = true;
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        /**
         * The comment text is dropped here; NeoForge writes it into the config file above the next
         * value defined.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T extends Comparable<? super T>> {
        private final List<String> path;
        private final T defaultValue;
        private final T min;
        private final T max;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, T min, T max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public List<String> getPath() {
            return path;
        }

        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value == null ? defaultValue : value;
        }

        /** A value outside the range is corrected to the default, as a config load corrects it. */
        public void set(T value) {
            this.value = value.compareTo(min) < 0 || value.compareTo(max) > 0 ? defaultValue : value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, min, max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, min, max);
        }
    }
}
