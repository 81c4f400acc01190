/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound sound;
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected final RandomSource random;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.getLocation();
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public Sound resolve(SoundManager manager) {
        // An unknown event leaves the sound null here. Minecraft sets it to the empty sound, and
        // for a known event picks a weighted random sound.
        sound = manager.getSound(location);
        return sound;
    }

    @Override
    public Sound getSound() { return sound; }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }

    @Override
    public double getX() { return x; }

    @Override
    public double getY() { return y; }

    @Override
    public double getZ() { return z; }
}
