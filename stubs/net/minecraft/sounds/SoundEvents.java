/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent SNOW_STEP = SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("block.snow.step"));

    private SoundEvents() {}
}
