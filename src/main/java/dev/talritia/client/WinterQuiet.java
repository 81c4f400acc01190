/*
 * Lowers the volume of vanilla ambient sounds and chosen animal calls by a winter strength, down
 * to 35% at full strength. update writes the strength to a volatile field so reads on other
 * threads see the latest value.
 */
package dev.talritia.client;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public final class WinterQuiet {
    private static final Set<String> QUIET_ANIMALS = Set.of(
            "entity.bee.loop", "entity.chicken.ambient", "entity.cow.ambient",
            "entity.fox.ambient", "entity.frog.ambient", "entity.goat.ambient",
            "entity.parrot.ambient", "entity.pig.ambient", "entity.sheep.ambient",
            "entity.wolf.ambient");

    private static volatile float strength;

    private WinterQuiet() {}

    static void update(float value) {
        strength = value;
    }

    /**
     * Moves base toward 1 by up to 78% as night grows; base 0 at night 1 gives 0.78.
     */
    static float nightGain(float base, float night) {
        return base + (1 - base) * 0.78F * night;
    }

    public static float gain(SoundSource source, ResourceLocation id) {
        return gain(source, id, strength);
    }

    static float gain(SoundSource source, ResourceLocation id, float current) {
        // Only the minecraft namespace is affected; a strength of 0 or less leaves every sound at
        // full gain.
        if (current <= 0 || !id.getNamespace().equals("minecraft")) return 1;
        String path = id.getPath();
        // Cave ambience is left untouched.
        boolean ambient = source == SoundSource.AMBIENT && path.startsWith("ambient.")
                && !path.equals("ambient.cave");
        boolean animal = source == SoundSource.NEUTRAL && QUIET_ANIMALS.contains(path);
        return ambient || animal ? 1 - 0.65F * current : 1;
    }
}
