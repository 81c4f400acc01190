/*
 * Math for snow weather on the client. decide picks the weather for each column, storm and
 * blizzard scale intensity by scope and the intensity setting, and the fog and alpha helpers make a
 * blizzard look thicker.
 */
package dev.talritia.client;

public final class WinterWeatherPolicy {
    public enum Decision {
        ORIGINAL,
        NONE,
        SNOW
    }

    public static Decision decide(float rainLevel, boolean convertRain, boolean gentleSnow, double scope, int x, int z) {
        // Fair-weather snow means gentle snow on with a rain level of almost zero; columns it does
        // not turn to snow get no weather at all.
        boolean fair = gentleSnow && rainLevel < 0.001F;
        if ((convertRain || fair) && WinterPattern.selected(scope, x, z, 67)) {
            return Decision.SNOW;
        }
        return fair ? Decision.NONE : Decision.ORIGINAL;
    }

    public static double storm(float rainLevel, float thunderLevel, double scope, double intensity) {
        return Math.clamp(rainLevel, 0.0F, 1.0F)
                * (0.62D + 0.38D * Math.clamp(thunderLevel, 0.0F, 1.0F))
                * Math.clamp(scope, 0.0D, 1.0D)
                * Math.clamp(intensity, 0.0D, 1.0D);
    }

    public static float blizzard(float rainLevel, float stormLevel, double scope, double intensity, boolean naturalSnow) {
        // The storm level can never exceed the clamped rain level.
        return (float) (Math.clamp(stormLevel, 0.0F, Math.clamp(rainLevel, 0.0F, 1.0F))
                * Math.clamp(scope, 0.0D, 1.0D)
                * Math.clamp(intensity, 0.0D, 1.0D)
                * (naturalSnow ? 1.0D : 0.8D));
    }

    static float blizzardFogEnd(float fogEnd, float intensity) {
        float limit = Math.min(fogEnd, 9.0F);
        // A fog end at or below 9 is left as it is; above that, fogEnd 36 at intensity 1 gives 36
        // / (1 + 3) = 9, and at 0.5 about 20.6.
        if (fogEnd <= limit) {
            return fogEnd;
        }
        float amount = intensity * intensity * (fogEnd / limit - 1.0F);
        return fogEnd / (1.0F + amount);
    }

    public static float blizzardSnowAlpha(float alpha, float blizzardLevel) {
        // At blizzard level 1 the alpha is multiplied by 2.1 and capped at 1.
        return blizzardLevel > 0.0F ? Math.min(1.0F, alpha * (1.0F + 1.1F * blizzardLevel)) : alpha;
    }

    private WinterWeatherPolicy() {
    }
}
