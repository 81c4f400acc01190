/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect BLINDNESS = new MobEffect();
    public static final MobEffect DARKNESS = new MobEffect();

    private MobEffects() {}
}
