/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its allowed values, the first being the default. */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Comparable<T>> Property<T> create(String name, T... values) {
        return new Property<>(name, List.of(values));
    }

    public static Property<Integer> range(String name, int min, int max) {
        return new Property<>(name, java.util.stream.IntStream.rangeClosed(min, max).boxed().toList());
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    @Override
    public String toString() { return name; }
}
