/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Unlike Minecraft, which throws on invalid characters, this stub builds an id from any text
     * without checking it.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text)
                : new ResourceLocation(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }

    /** Null for text that is not a lowercase namespace:path id. */
    public static ResourceLocation tryParse(String text) {
        return text != null && text.matches("([a-z0-9_.-]*:)?[a-z0-9_./-]+") ? parse(text) : null;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    public ResourceLocation withPath(String path) { return new ResourceLocation(namespace, path); }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    /**
     * This compares the joined namespace:path text, whereas Minecraft compares paths first and
     * namespaces only on a tie.
     */
    @Override
    public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
