/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Ids and the values registered under them, in registration order. */
public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public Stream<T> stream() { return byId.values().stream(); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
