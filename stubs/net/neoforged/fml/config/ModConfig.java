/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A mod's config spec bound to a TOML file, loaded by the host. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final String fileName;
    private LoadedConfig loaded;

    public ModConfig(Type type, ModConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    public ModConfigSpec getSpec() { return spec; }

    public LoadedConfig getLoadedConfig() { return loaded; }

    /**
     * Reads the file from the folder (missing keys and invalid values take their defaults), writes
     * it back and hands it to the spec.
     */
    public void load(Path folder) {
        CommentedFileConfig file = CommentedFileConfig.builder(folder.resolve(fileName), TomlFormat.instance()).sync().build();
        file.load();
        spec.correct(file);
        file.save();
        spec.setConfig(file);
        loaded = new LoadedConfig(file, file.getNioPath());
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    public record LoadedConfig(CommentedConfig config, Path path) {}
}
