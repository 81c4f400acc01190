/*
 * Turns time of day, moon brightness, snow coverage and wind into five night light factors each
 * tick and keeps the latest for current(). Darkness scales with coverage. Moonlight and softness
 * grow as the wind calms. A halo appears on some bright-moon nights near a per-night time. Hush
 * follows a slow wave that gusts suppress. MoonSnow is ticked with each sample and cleared
 * together with it.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.multiplayer.ClientLevel;

final class WinterNight {
    record Light(float dark, float moon, float halo, float soft, float hush) {}

    static final Light DAY = new Light(0, 0, 0, 0, 0);

    private static Light light = DAY;

    private WinterNight() {}

    static Light current() {
        return light;
    }

    static void clear() {
        light = DAY;
        MoonSnow.clear();
    }

    static void tick(ClientLevel level, boolean active, double coverage,
                     WinterAir.Flow flow, float wind) {
        // Dimensions without sky light or with fixed time fall back to DAY.
        if (!active || !level.dimensionType().hasSkyLight()
                || level.dimensionType().hasFixedTime()) {
            clear();
            return;
        }
        light = sample(level.getDayTime(), level.getGameTime(), level.getTimeOfDay(1),
                level.getMoonBrightness(), coverage, flow.gust(), wind,
                WinterEffectsConfig.runtime().night());
        MoonSnow.tick(level, light);
    }

    static Light sample(long dayTime, long gameTime, double time, double moon,
                        double coverage, double gust, double wind, WinterEffectsConfig.Night settings) {
        // -cos(2πt) peaks at time 0.5, so darkness rises around that part of the cycle and is
        // scaled by snow coverage.
        float dark = (float) (WinterAir.smooth((-Math.cos(2 * Math.PI * time) - 0.006) / 0.36)
                * coverage);
        if (dark <= 0) return DAY;
        double calm = 1 - WinterAir.smooth(wind * 2.6);
        float moonLight = (float) (dark * moon * calm);
        // The day index seeds a per-night hash, so whether a halo can appear stays fixed for a
        // whole night.
        long night = Math.floorDiv(dayTime, 24000L);
        double clear = WinterPattern.hash((int) night, (int) (night >>> 32), 0x2EA);
        // The halo centres on a per-night tick between 16,700 and 18,700 within the day, and fades
        // as dayTime moves up to 3,000 ticks away.
        double lane = 17_700 + 2_000 * (WinterPattern.hash((int) night, 37, 0x0B) - 0.5);
        double distance = Math.abs(Math.floorMod(dayTime, 24000L) - lane);
        float halo = settings.halo() && moon >= 0.75 && clear < 0.43
                ? (float) (moonLight * WinterAir.smooth((3_000 - distance) / 960))
                : 0;
        float soft = settings.soft() ? (float) (dark * (0.44 + 0.56 * calm)) : 0;
        float hush = settings.lulls() ? (float) (dark * calm * pause(gameTime, gust)) : 0;
        return new Light(dark, moonLight, halo, soft, hush);
    }

    /**
     * A sine with a slower sine wobble in its phase makes irregular lulls. Stronger gusts push the
     * result toward 0.
     */
    static double pause(long gameTime, double gust) {
        double phase = 0.017 * gameTime + 0.93 * Math.sin(0.0041 * gameTime);
        double wave = 0.5 + 0.5 * Math.sin(phase);
        return WinterAir.smooth((wave - 0.49) / 0.35) * (1 - WinterAir.smooth((gust - 0.055) / 0.34));
    }
}
