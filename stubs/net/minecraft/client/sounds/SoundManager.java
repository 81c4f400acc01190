/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Knows the sound events that the resources' sounds.json files define, keeps what is playing,
 * ticks looping sounds and drops those that stop.
 */
public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("empty"));
    public static final Sound INTENTIONALLY_EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("intentionally_empty"));
    public final List<SoundInstance> playing = new ArrayList<>();
    private final Map<ResourceLocation, Sound> events = new HashMap<>();
    private final Set<ResourceLocation> unknown = new HashSet<>();

    /** Reads each namespace's sounds.json from every pack; an event plays the first sound it lists. */
    public void reload(ResourceManager resources) {
        events.clear();
        for (String namespace : resources.getNamespaces()) {
            for (Resource file : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"))) {
                try (Reader reader = file.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().asMap().forEach((event, definition) -> events.put(
                            ResourceLocation.fromNamespaceAndPath(namespace, event),
                            new Sound(ResourceLocation.parse(definition.getAsJsonObject().getAsJsonArray("sounds").get(0).getAsString()))));
                } catch (IOException failure) {
                    throw new UncheckedIOException(failure);
                }
            }
        }
    }

    /** Null for an event no sounds.json defines; the host's own minecraft: events are the game's. */
    public Sound getSound(ResourceLocation location) {
        return location.getNamespace().equals("minecraft") ? events.getOrDefault(location, new Sound(location)) : events.get(location);
    }

    public void play(SoundInstance sound) {
        if (sound.resolve(this) == null) {
            if (unknown.add(sound.getLocation())) System.out.println("unknown sound event: " + sound.getLocation());
            return;
        }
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
