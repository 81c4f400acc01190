/*
 * Stand-in for the host's mod loader (NeoForge applies mixins at load time): loads the game
 * stand-in and the mod from the build's class folders, each class passed through the Mixin
 * transformer, so talritia.mixins.json is applied as in the game.
 */
package host.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.LinkedHashMap;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class HostClassLoader extends ClassLoader {
    private final Map<Path, ProtectionDomain> roots = new LinkedHashMap<>();
    private ProtectionDomain domain;

    private HostClassLoader(ClassLoader parent) { super("talritia-host", parent); }

    /** The one loader, with Mixin started and the mod's mixin config added on first use. */
    public static synchronized HostClassLoader get() {
        if (MixinHost.loader != null) return MixinHost.loader;
        HostClassLoader loader = new HostClassLoader(HostClassLoader.class.getClassLoader());
        loader.addRoot(HostClassLoader.class);
        MixinHost.loader = loader;
        MixinBootstrap.init();
        Mixins.addConfiguration("talritia.mixins.json");
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Mixin did not start", failure);
        }
        return loader;
    }

    /** Classes under the folder the given class was loaded from are loaded, and transformed, here. */
    public void addRoot(Class<?> member) {
        try {
            CodeSource source = member.getProtectionDomain().getCodeSource();
            roots.put(Path.of(source.getLocation().toURI()), new ProtectionDomain(source, null, this, null));
        } catch (URISyntaxException failure) {
            throw new IllegalArgumentException(failure);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = name.startsWith("host.launch.") ? null : read(name);
                if (bytes == null && MixinHost.transformer != null && name.startsWith("org.spongepowered.asm.synthetic.")) {
                    bytes = MixinHost.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                } else if (bytes != null) {
                    bytes = MixinHost.transformer.transformClassBytes(name, name, bytes);
                }
                // In this stub only classes found under the folders given to addRoot pass through
                // Mixin; any other class, and every class in host.launch, is loaded by the parent
                // loader without transformation.
                loaded = bytes == null ? getParent().loadClass(name) : defineClass(name, bytes, 0, bytes.length, domain);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private byte[] read(String name) {
        String file = name.replace('.', '/') + ".class";
        for (Map.Entry<Path, ProtectionDomain> root : roots.entrySet()) {
            Path path = root.getKey().resolve(file);
            if (Files.isRegularFile(path)) {
                domain = root.getValue();
                try (InputStream input = Files.newInputStream(path)) {
                    return input.readAllBytes();
                } catch (IOException failure) {
                    throw new IllegalStateException(failure);
                }
            }
        }
        return null;
    }
}
