/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

/** Lets handlers swap the sound about to play; the name is the event's path. */
public class PlaySoundEvent extends Event {
    private final String name;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.name = sound.getLocation().getPath();
        this.sound = sound;
    }

    public String getName() { return name; }

    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance sound) { this.sound = sound; }
}
