/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The options a mod declares, with defaults, bounds and checks. Values live in the night-config
 * config handed over by setConfig; correct() puts each missing or invalid value back to its
 * default.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(value -> value.spec = this);
    }

    public boolean isLoaded() { return config != null; }

    public void setConfig(CommentedConfig config) { this.config = config; }

    /** Writes the values to the config's file. */
    public void save() {
        if (config instanceof FileConfig file) file.save();
    }

    /** Returns how many values were missing or invalid and were reset to their defaults. */
    public int correct(CommentedConfig target) {
        int fixed = 0;
        for (ConfigValue<?> value : values) {
            if (value.comment != null) target.setComment(value.path, value.comment);
            if (!value.valid(target.get(value.path))) {
                target.set(value.path, value.defaultValue);
                fixed++;
            }
        }
        return fixed;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        String comment;

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            value.path = List.copyOf(path);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public BooleanValue define(String key, boolean fallback) {
            return add(new BooleanValue(fallback), key);
        }

        /** A value of the default's type that also passes the check. */
        public <T> ConfigValue<T> define(String key, T fallback, Predicate<Object> check) {
            return add(new ConfigValue<>(fallback, value -> fallback.getClass().isInstance(value) && check.test(value)),
                    key);
        }

        public IntValue defineInRange(String key, int fallback, int min, int max) {
            return add(new IntValue(fallback, min, max), key);
        }

        public DoubleValue defineInRange(String key, double fallback, double min, double max) {
            return add(new DoubleValue(fallback, min, max), key);
        }

        /** A list, possibly empty, each element of which passes the check. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> fallback,
                                                                     Supplier<T> newElement, Predicate<Object> check) {
            return add(new ConfigValue<>(fallback, value -> value instanceof List<?> list && list.stream().allMatch(check)),
                    key);
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> check;
        ModConfigSpec spec;
        List<String> path;
        String comment;

        ConfigValue(T defaultValue, Predicate<Object> check) {
            this.defaultValue = defaultValue;
            this.check = check;
        }

        boolean valid(Object value) { return value != null && check.test(value); }

        public List<String> getPath() { return path; }

        /** The checks a value must pass, to test a candidate before it is set. */
        public ValueSpec getSpec() { return new ValueSpec(this::valid); }

        public T getDefault() { return defaultValue; }

        /** The stored value; a value that fails its checks reads as the default. */
        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            Object raw = spec.config.get(path);
            return valid(raw) ? convert(raw) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded");
            spec.config.set(path, value);
        }
    }

    public record ValueSpec(Predicate<Object> check) {
        public boolean test(Object value) { return check.test(value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean fallback) { super(fallback, value -> value instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int fallback, int min, int max) {
            super(fallback, value -> value instanceof Number number && number.doubleValue() == number.intValue()
                    && number.intValue() >= min && number.intValue() <= max);
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double fallback, double min, double max) {
            super(fallback, value -> value instanceof Number number && number.doubleValue() >= min
                    && number.doubleValue() <= max);
        }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
