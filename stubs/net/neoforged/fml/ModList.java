/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.fml;

import java.util.Set;

/** The ids of the mods the loader found. */
public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> loaded;

    public ModList(Set<String> loaded) { this.loaded = Set.copyOf(loaded); }

    public static ModList get() { return instance; }

    public static void set(ModList list) { instance = list; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
