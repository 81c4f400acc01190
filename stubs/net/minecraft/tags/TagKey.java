/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.tags;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A tag with its members, which the host fills when it registers blocks. */
public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    public TagKey(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    public boolean contains(T value) { return members.contains(value); }

    public void add(T value) { members.add(value); }
}
