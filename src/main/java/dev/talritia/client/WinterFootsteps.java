/*
 * Replaces a resolved sound with the snow step sound at 80% volume and 94% pitch, keeping its
 * source and position.
 */
package dev.talritia.client;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;

public final class WinterFootsteps {
    private WinterFootsteps() {}

    public static SoundInstance replace(SoundInstance instance, SoundManager sounds, RandomSource random) {
        // Resolves only when no sound has been chosen yet. If resolution fails, the original
        // instance is kept.
        if (instance.getSound() == null && instance.resolve(sounds) == null) return instance;
        Sound sound = instance.getSound();
        // Empty sounds pass through so silent events stay silent.
        if (sound == null || sound == SoundManager.EMPTY_SOUND
                || sound == SoundManager.INTENTIONALLY_EMPTY_SOUND) return instance;
        return new SimpleSoundInstance(SoundEvents.SNOW_STEP, instance.getSource(),
                instance.getVolume() * 0.80F, instance.getPitch() * 0.94F, random,
                instance.getX(), instance.getY(), instance.getZ());
    }
}
