/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    /** Picks the sound to play; null when the manager knows no such event. */
    Sound resolve(SoundManager manager);

    Sound getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    enum Attenuation { NONE, LINEAR }
}
