/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.resources;

/** Maps sprite ids to texture files and back: block/snow to textures/block/snow.png. */
public record FileToIdConverter(String prefix, String extension) {
    public ResourceLocation idToFile(ResourceLocation id) { return id.withPath(prefix + "/" + id.getPath() + extension); }

    public ResourceLocation fileToId(ResourceLocation file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
