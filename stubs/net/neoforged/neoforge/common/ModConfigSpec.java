// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: keeps each value's path,
// comment, default and range, and has night-config's ConfigSpec check and correct a loaded file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();

    /**
     * Puts every missing, mistyped or out-of-range value back to its default, writes each comment
     * and hands every value its entry. Returns whether anything was corrected.
     */
    public boolean correct(CommentedConfig config) {
        boolean corrected = false;
        // Missing values are added first, in the order they were defined, so the file keeps it.
        for (ConfigValue<?> value : values) {
            if (!config.contains(value.path)) {
                config.set(value.path, value.defaultValue);
                corrected = true;
            }
        }
        corrected |= spec.correct(config) > 0;
        sectionComments.forEach(config::setComment);
        for (ConfigValue<?> value : values) {
            config.setComment(value.path, value.comment);
            value.value = config.get(value.path);
        }
        return corrected;
    }

    /**
     * NeoForge's builder also offers lists, translation keys and world-restart flags; this one
     * defines only booleans, ints and doubles.
     */
    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) {
                spec.sectionComments.put(List.copyOf(section), takeComment());
            }
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            BooleanValue value = add(new BooleanValue(), key, defaultValue);
            spec.spec.define(value.path, defaultValue);
            return value;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            IntValue value = add(new IntValue(), key, defaultValue);
            spec.spec.defineInRange(value.path, defaultValue, min, max);
            return value;
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            DoubleValue value = add(new DoubleValue(), key, defaultValue);
            spec.spec.defineInRange(value.path, defaultValue, min, max);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value, String key, Object defaultValue) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            value.path = List.copyOf(path);
            value.comment = takeComment();
            value.defaultValue = defaultValue;
            spec.values.add(value);
            return value;
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }
    }

    public abstract static class ConfigValue<T> {
        List<String> path;
        String comment;
        Object defaultValue;
        Object value;

        /**
         * This is protected here, while NeoForge's ConfigValue.get is public, so callers read
         * values through getAsBoolean, getAsInt or getAsDouble.
         */
        @SuppressWarnings("unchecked")
        protected T get() {
            if (value == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " read before its config was loaded");
            }
            return (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        public double getAsDouble() {
            return get();
        }
    }
}
