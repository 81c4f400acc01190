/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Resource packs as folders holding assets/<namespace>/<path>; later packs win. */
public class ResourceManager {
    private final List<Path> packs;

    /**
     * This is a concrete class over pack folders, whereas in Minecraft ResourceManager is an
     * interface.
     */
    public ResourceManager(List<Path> packs) { this.packs = packs; }

    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    /** The file of every pack that holds it, first pack first. */
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        for (Path pack : packs) {
            Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) stack.add(new Resource(file));
        }
        return stack;
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path pack : packs) {
            if (!Files.isDirectory(pack.resolve("assets"))) continue;
            try (Stream<Path> folders = Files.list(pack.resolve("assets"))) {
                folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString()));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return namespaces;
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
