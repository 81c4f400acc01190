/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One sound file a sound event resolved to. */
public record Sound(ResourceLocation location) {
}
