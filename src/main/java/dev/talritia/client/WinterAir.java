/*
 * Numeric helpers shared by the winter effects: a wind Flow sampled from a counter and the time of
 * day, smoothstep easing, pulling fog closer, washing colors toward a cool tone, and scaling
 * budgets. Flow's own methods turn wind speed into amplitudes that are capped as the wind calms.
 * No method here keeps state, so each result depends only on its arguments.
 */
package dev.talritia.client;

/**
 * Wind, daylight and color math shared by the winter effects.
 */
final class WinterAir {
    /** Wind velocity along x and z, plus gust strength, flurry factor and
     * the sun, twilight and dawn weights of the time of day. */
    record Flow(double x, double z, double gust, double flurry, double sun,
            double twilight, double dawn) {
        double speed() {
            return Math.hypot(x, z);
        }

        /** scale / speed, capped at cap so calm wind stays finite. */
        double factor(double cap, double scale) {
            // For STILL the speed is 0, the 1e-5 floor avoids dividing by zero, and cap is
            // returned. At speed 0.2 with scale 0.36, the result is 1.8.
            return Math.min(cap, scale / Math.max(1e-5, speed()));
        }

        double flakeCross(double flakeFall) {
            return flakeFall * factor(0.33, 0.013);
        }

        double sheet() {
            return factor(1.95, 0.36);
        }

        /** Plant bend amplitude, varied by a sway value in [-1, 1]. */
        double bend(double cross) {
            // With cross ranging from −1 to 1, the amplitude spans 60% to 100% of the factor.
            return factor(1.95, 0.2) * (0.8 + 0.2 * cross);
        }
    }

    /** A color tint. */
    record Tint(float red, float green, float blue) {}

    /**
     * No wind, no gust, a flurry factor of 1, and every daylight weight zero.
     */
    static final Flow STILL = new Flow(0, 0, 0, 1, 0, 0, 0);

    static Flow sample(long gameTime, long time, double speed,
            double gustiness, double coverage, boolean flurrying) {
        // Angle of the day cycle (one turn per 24000 ticks).
        double day = Math.floorMod(time, 24000L) * 0.0002617993877991494;
        double solar = Math.sin(day);
        // sun is 0 when solar ≤ −0.16 and 1 when solar ≥ 0.34. Twilight peaks at solar 0, vanishes
        // by |solar| 0.34, and is scaled down by coverage.
        double sun = smooth((solar + 0.16) / 0.5);
        double twilight = (1 - smooth(Math.abs(solar) / 0.34)) * (1 - coverage);
        double dawn = smooth((Math.cos(day) + 0.3) / 1.3)
                * (1 - smooth(Math.abs(solar - 0.16) / 0.52));
        // Gust strength and wind heading from slow sine mixes.
        double global = 0.5 + 0.3 * Math.sin(gameTime * 0.0061)
                + 0.2 * Math.sin(gameTime * 0.0137 + 1.1)
                + 0.19 * Math.sin(gameTime * 0.038);
        // global stays within 0.5 ± 0.69. gust is 0 at or below 0.41 and reaches 1 near 0.97.
        double gust = smooth((global - 0.41) * 1.78);
        // Heading in radians, within 1.83 ± 1.02.
        double compass = 1.83 + 0.7 * Math.sin(gameTime * 0.00123)
                + 0.32 * Math.sin(gameTime * 0.0043);
        // Wind magnitude; for example, speed 1 with gust 0 and gustiness 0 gives 0.016.
        double fall = speed * (0.016 + 0.046 * gust + gustiness
                * (0.24 + 0.2 * gust));
        // Without flurrying the factor is 1; with it, the factor drifts between 0.12 and 1.
        double flurry = flurrying ? 0.12 + 0.88 * smooth(0.48
                + 0.35 * Math.sin(gameTime * 0.0039)
                + 0.21 * Math.sin(gameTime * 0.011 + 0.6)) : 1.0;
        return new Flow(Math.cos(compass) * fall, Math.sin(compass) * fall,
                gust, flurry, sun, twilight, dawn);
    }

    static double powderSpeed(double speed) {
        // Capped at 0.235, which is reached from a speed of about 0.062.
        return Math.min(0.235, speed * 3.8);
    }

    static boolean continuous(double before, double now) {
        // True when the two values differ by at most 0.375.
        return Math.abs(before - now) <= 0.375;
    }

    /**
     * Smoothstep on a clamped input: 0.25 gives 0.15625, 0.5 gives 0.5, and inputs outside [0, 1]
     * give 0 or 1.
     */
    static double smooth(double t) {
        double clamp = Math.clamp(t, 0.0, 1.0);
        return clamp * clamp * (3 - 2 * clamp);
    }

    /**
     * The fog start pulled closer in a storm: at full strength it moves to
     * the smaller of 24 and 16% of the fog end, if that is nearer.
     */
    static float hazeStart(float start, float end, double density,
            double storm, Flow flow, double snow) {
        // The start is returned unchanged when storm or density is absent, or when the fog range
        // is degenerate or ends within 24.
        if (start <= 0 || end <= 24 || start >= end || storm <= 0 || density <= 0)
            return start;
        double amount = Math.min(1.0, density * storm * (0.82 + 1.15 * flow.dawn() + 1.35 * snow));
        // Moves the start toward min(24, 0.16·end) and never away from it. For example, start 100,
        // end 200 and amount 0.5 give 100 − 76·0.5 = 62.
        return (float) (start - Math.max(0.0, start - Math.min(24.0, 0.16 * end)) * amount);
    }

    /** Washes a color toward a cool tone of its own brightness, more so
     * with coverage; under open sky the sun and twilight shape the tone. */
    static Tint color(float r, float g, float b, double dim,
            double coverage, Flow flow, boolean skyShown) {
        // The brightest channel sets the brightness that the cool tone keeps.
        float value = Math.max(r, Math.max(g, b));
        // dim 0 under full coverage gives 0.78, while dim 1 replaces the color with the tone
        // outright.
        double amount = dim + (1 - dim) * 0.78 * coverage;
        double toTwilight = skyShown ? flow.twilight() * (1 - coverage) : 0;
        // Without sky, golden is 1 and twilight 0, so the tone is fixed at 0.86, 0.94 and 1 times
        // value.
        double golden = skyShown ? flow.sun() : 1;
        double warm = 0.67 + 0.19 * golden;
        double green = 0.81 + 0.13 * golden;
        return new Tint(
                (float) (r + amount * ((warm + toTwilight * (1 - warm)) * value - r)),
                (float) (g + amount * ((green + toTwilight * (0.876 - green)) * value - g)),
                (float) (b + amount * ((1 - 0.15 * toTwilight) * value - b)));
    }

    static int budget(int budget, int level) {
        // The cast truncates: a budget of 100 gives 55 at level 1 and 18 at level 2, and any other
        // level keeps the full budget.
        return (int) (budget * (level == 2 ? 0.18 : level == 1 ? 0.55 : 1));
    }

    private WinterAir() {}
}
