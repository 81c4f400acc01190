/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Resource packs as folders holding assets/<namespace>/<path>; later packs win. */
public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) { this.packs = packs; }

    public Optional<Resource> getResource(ResourceLocation id) {
        for (Path pack : packs.reversed()) {
            Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path pack : packs) {
            Path assets = pack.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> files = Files.walk(assets)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    Path relative = assets.relativize(file);
                    if (relative.getNameCount() < 2) return;
                    String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), path);
                    if (path.startsWith(folder + "/") && filter.test(id)) found.put(id, new Resource(file));
                });
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return found;
    }
}
