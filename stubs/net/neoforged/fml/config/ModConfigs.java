/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.List;

/** Every config each mod registered. */
public final class ModConfigs {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private ModConfigs() {}

    public static void register(ModConfig config) { CONFIGS.add(config); }

    public static List<ModConfig> getModConfigs(String modId) {
        return CONFIGS.stream().filter(config -> config.getModId().equals(modId)).toList();
    }
}
