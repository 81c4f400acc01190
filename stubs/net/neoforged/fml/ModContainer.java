/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its configs and the extension points it registered. */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** The file is named after the mod and the config type, e.g. talritia-client.toml. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        configs.add(config);
        ModConfigs.register(config);
    }

    public List<ModConfig> getConfigs() { return configs; }

    public <T> void registerExtensionPoint(Class<T> type, T extension) { extensions.put(type, extension); }

    public <T> Optional<T> getCustomExtension(Class<T> type) { return Optional.ofNullable(type.cast(extensions.get(type))); }
}
