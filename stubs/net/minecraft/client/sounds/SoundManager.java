/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/** Keeps what is playing, ticks looping sounds and drops those that stop. */
public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("empty"));
    public static final Sound INTENTIONALLY_EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("intentionally_empty"));
    public final List<SoundInstance> playing = new ArrayList<>();

    public Sound getSound(ResourceLocation location) { return new Sound(location); }

    public void play(SoundInstance sound) {
        sound.resolve(this);
        playing.add(sound);
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            }
        }
    }
}
