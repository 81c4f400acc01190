/*
 * Test helper: runs a test method inside the host loader, where the mod's mixins are applied, and
 * hands every test the same started example world, with all settings back at their defaults.
 */
package host;

import dev.talritia.client.ClientEvents;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import host.launch.HostClassLoader;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class InHost {
    private static boolean rooted;
    private static ExampleStart.Setup setup;
    public static Path run;

    private InHost() {}

    /** Runs the calling test method again inside the host loader; true when it did, so the caller returns. */
    public static boolean enter() throws Throwable {
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(1).findFirst()).orElseThrow();
        if (caller.getDeclaringClass().getClassLoader() instanceof HostClassLoader) return false;
        HostClassLoader loader = HostClassLoader.get();
        synchronized (InHost.class) {
            if (!rooted) loader.addRoot(InHost.class);
            rooted = true;
        }
        Class<?> copy = Class.forName(caller.getDeclaringClass().getName(), true, loader);
        var constructor = copy.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method method = copy.getDeclaredMethod(caller.getMethodName());
        method.setAccessible(true);
        try {
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        return true;
    }

    /** The started example, with every option at its default, a rainy noon and the menu closed. */
    public static synchronized ExampleStart.Setup setup() throws Exception {
        if (setup == null) {
            System.setProperty("distanthorizons", "true");
            run = Files.createTempDirectory("talritia");
            flowerPack(run.resolve("resourcepacks/flowers/assets/minecraft"));
            setup = ExampleStart.start(run);
        }
        for (Class<?> config : new Class<?>[] {WinterConfig.class, WinterEffectsConfig.class}) {
            for (Field field : config.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(null) instanceof ModConfigSpec.ConfigValue<?> value) reset(value);
            }
        }
        ClientEvents.refreshRendering();
        setup.level().dayTime = 6000;
        setup.level().rainLevel = 1;
        setup.level().thunderLevel = 0;
        setup.minecraft().setScreen(null);
        return setup;
    }

    /** A resource pack with the poppy's blockstate, cross model and a red 16x16 texture, as a player would add. */
    private static void flowerPack(Path assets) throws Exception {
        Files.createDirectories(assets.resolve("blockstates"));
        Files.writeString(assets.resolve("blockstates/poppy.json"), "{\"variants\": {\"\": {\"model\": \"minecraft:block/poppy\"}}}");
        Files.createDirectories(assets.resolve("models/block"));
        Files.writeString(assets.resolve("models/block/poppy.json"),
                "{\"parent\": \"minecraft:block/cross\", \"textures\": {\"cross\": \"minecraft:block/poppy\"}}");
        Files.createDirectories(assets.resolve("textures/block"));
        BufferedImage texture = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 2; y < 9; y++) for (int x = 4; x < 12; x++) texture.setRGB(x, y, 0xFFC81E28);
        ImageIO.write(texture, "png", assets.resolve("textures/block/poppy.png").toFile());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void reset(ModConfigSpec.ConfigValue value) { value.set(value.getDefault()); }

    /** Sets an option and refreshes rendering, as applying it from a settings screen does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void set(ModConfigSpec.ConfigValue value, Object to) {
        value.set(to);
        ClientEvents.refreshRendering();
    }

    public static void tick(int ticks) {
        var minecraft = setup.minecraft();
        for (int i = 0; i < ticks; i++) {
            setup.level().tick();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
            minecraft.getSoundManager().tick();
            minecraft.particleEngine.tick();
            minecraft.levelRenderer.tickRain(minecraft.gameRenderer.getMainCamera());
        }
    }
}
