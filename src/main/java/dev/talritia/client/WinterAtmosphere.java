/*
 * Drives the client-side winter atmosphere from one tick handler. Each unpaused client tick reads
 * the weather at the camera and smooths it into shared static values: exposure, blizzardExposure,
 * wet, shelter and the sampled air flow. It then feeds them to the snowpack, tracks, particles,
 * plants, night light, quiet and canopy systems, and keeps four wind sound loops running. The fog
 * colour, fog distance and sky tint handlers, and each loop's own tick, read those values as the
 * last tick left them. Step sounds on snowy ground are swapped for winter footsteps.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

public final class WinterAtmosphere {
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Counts unpaused ticks since the last reset; used to spread work over ticks.
     */
    private static int ticks;
    /**
     * Smoothed weather strength at the camera, eased toward a target times scope each tick.
     */
    private static float exposure;
    /**
     * Smoothed blizzard strength that only builds while the camera block is open to the sky.
     */
    private static float blizzardExposure;
    private static float wet;
    /**
     * Share of the four nearby sides that are roofed, in steps of 0.25.
     */
    private static float shelter;
    private static WindLoop wind;
    private static WindLoop gustWind;
    private static WindLoop nightWind;
    private static WindLoop nightGust;
    /**
     * The level the state belongs to; a different level instance triggers a full reset.
     */
    private static ClientLevel world;
    private static WinterAir.Flow flow = WinterAir.STILL;

    /**
     * Resets every subsystem and all smoothed values and stops all four wind loops, so the next
     * tick starts from zero.
     */
    public static void clear() {
        WinterSnowpack.clear();
        WinterTracks.clear();
        WinterParticles.clear();
        WindPlants.clear();
        WinterQuiet.update(0f);
        WinterNight.clear();
        ticks = 0;
        shelter = 0f;
        wet = 0f;
        blizzardExposure = 0f;
        exposure = 0f;
        flow = WinterAir.STILL;
        world = null;
        if (wind != null) Minecraft.getInstance().getSoundManager().stop(wind);
        if (gustWind != null) Minecraft.getInstance().getSoundManager().stop(gustWind);
        if (nightWind != null) Minecraft.getInstance().getSoundManager().stop(nightWind);
        if (nightGust != null) Minecraft.getInstance().getSoundManager().stop(nightGust);
        // Nulling the loops makes audio() create fresh instances when they are wanted again.
        nightGust = nightWind = gustWind = wind = null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            // The world check makes this clear run once after leaving a level, not on every tick.
            if (world != null) clear();
            return;
        }
        // Paused ticks leave all smoothed values and sounds frozen.
        if (minecraft.isPaused()) return;
        if (world != minecraft.level) {
            clear();
            world = minecraft.level;
        }
        ticks++;
        var config = WinterEffectsConfig.runtime();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        BlockPos origin = camera.getBlockPosition();
        float rain = minecraft.level.getRainLevel(1f);
        float thunder = minecraft.level.getThunderLevel(1f);
        // An empty dimension list allows every dimension; otherwise the level's dimension id must
        // be listed.
        boolean allowedDimension = WinterConfig.runtime().enabled()
                && (config.dimensions().isEmpty()
                || config.dimensions().contains(minecraft.level.dimension().location().toString()));
        // The snowpack gets a storm strength only when rain conversion is on in an allowed
        // dimension; otherwise it gets 0.
        WinterSnowpack.tick(minecraft, config.convertRain() && allowedDimension
                ? WinterWeatherPolicy.storm(rain, thunder, SeasonalTiming.strength(null, origin), config.stormIntensity())
                : 0);
        double scope = allowedDimension ? WinterScope.at(origin) : 0;
        boolean outsideFluid = camera.getFluidInCamera() == FogType.NONE;
        boolean nearWeather = outsideFluid && scope > 0 && minecraft.level.hasChunkAt(origin);
        // True when the camera block sees the sky and sits at or above the motion-blocking height
        // there, which gives the full target of 1.
        boolean openSky = nearWeather && exposedToWeather(minecraft.level, origin);
        // Under a roof only a faint share of the effect remains, scaled by sky light
        float target = openSky ? 1f : !nearWeather ? 0f : minecraft.level.getBrightness(LightLayer.SKY, origin) / 15f * 0.15f;
        // Shelter is sampled on ticks 1, 7, 13 and so on, so the eight block queries run once
        // every six ticks.
        if (nearWeather && ticks % 6 == 1) shelter = windShelter(minecraft.level, origin);
        if (!nearWeather) {
            shelter = 0f;
            blizzardExposure = 0f;
            exposure = 0f;
        }
        // Eases toward the target, slower in the open: from 0 with scope 1, an open spot reaches
        // 0.045 after one tick, while a covered spot with sky light 15 aims at 0.15 and moves 0.13
        // × 0.15 = 0.0195.
        exposure += (target * (float) scope - exposure) * (openSky ? 0.045f : 0.13f);
        boolean naturalSnow = nearWeather && rain >= 0.001f && naturallySnowing(minecraft.level, origin);
        boolean precipitation = config.convertRain() || naturalSnow;
        float blizzard = precipitation
                ? WinterWeatherPolicy.blizzard(rain, thunder, scope, config.stormIntensity(), naturalSnow) : 0f;
        // Away from open sky the blizzard target is 0, so blizzardExposure decays by 8% of its
        // value per tick.
        blizzardExposure += ((openSky ? blizzard : 0f) - blizzardExposure) * 0.08f;
        wet = precipitation ? rain : 0f;
        flow = WinterAir.sample(
                minecraft.level.getGameTime(), minecraft.level.getDayTime(), config.wind(), blizzard, rain, config.air().flurries());
        WinterNight.tick(minecraft.level, nearWeather, scope, flow, rain);
        var light = WinterNight.current();
        WinterQuiet.update(WinterQuiet.nightGain(
                config.quiet().enabled() ? (float) (config.quiet().strength() * exposure) : 0f, light.soft() * exposure));
        // While it rains, snow follows precipitation; in dry weather it needs gentle snow on and a
        // positive snow amount.
        boolean shouldSnow = rain >= 0.001f ? precipitation : config.gentleSnow() && config.snowAmount() > 0;
        WinterParticles.begin(minecraft, flow, nearWeather, shouldSnow);
        WindPlants.tick(minecraft, nearWeather, flow);
        // Tracks are fed rain plus blizzard when it rains, otherwise the snow amount scaled by the
        // flurry strength.
        WinterTracks.tick(minecraft, nearWeather && shouldSnow
                ? rain > 0.001f ? rain + blizzard : config.snowAmount() * flow.flurry()
                : 0);
        if (nearWeather) {
            double stormIntensity = precipitation
                    ? WinterWeatherPolicy.storm(rain, thunder, scope, config.stormIntensity()) : 0;
            WinterCanopy.tick(minecraft, origin, RANDOM, ticks, stormIntensity);
            if (config.breath()) WinterParticles.breath(minecraft, ticks);
            Vec3 cameraPos = camera.getPosition();
            WinterParticles.ground(minecraft, cameraPos, rain, blizzard, exposure, ticks);
            if (shouldSnow) WinterParticles.snowfall(minecraft, cameraPos, scope, rain, blizzard, !config.convertRain() && naturalSnow);
        }
        // Wind only plays near weather with audio enabled, positive volume and some exposure.
        boolean listening = nearWeather && config.windAudio() && config.windVolume() > 0 && exposure > 0.001f;
        boolean gustListening = listening && config.air().gustAudio() && config.wind() > 0;
        // Day loops fade out as the night light takes over, night loops fade in
        wind = audio(minecraft, wind, listening && light.soft() < 1f, false, false);
        gustWind = audio(minecraft, gustWind, gustListening && light.soft() < 1f, true, false);
        nightWind = audio(minecraft, nightWind, listening && light.soft() > 0f, false, true);
        nightGust = audio(minecraft, nightGust, gustListening && light.soft() > 0f, true, true);
    }

    // Fraction of the four horizontal sides, four blocks away, that are covered from the sky
    private static float windShelter(ClientLevel level, BlockPos origin) {
        int roofed = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos scout = origin.relative(side, 4);
            if (level.hasChunkAt(scout) && !exposedToWeather(level, scout)) roofed++;
        }
        // For example, roofs on two of the four sides give 0.5.
        return roofed * 0.25f;
    }

    static boolean naturallySnowing(ClientLevel level, BlockPos pos) {
        return level.getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.SNOW;
    }

    static boolean exposedToWeather(ClientLevel level, BlockPos pos) {
        // Requires both sky visibility and a position at or above the motion-blocking heightmap
        // column.
        return level.canSeeSky(pos) && pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /**
     * Blends the sky colour toward a grey at the brightest channel of the base, tinted by sun and
     * twilight, so brightness is kept while hue shifts.
     */
    public static Vec3 sky(Vec3 base, boolean night) {
        if (exposure <= 0 || !WinterConfig.runtime().enabled()
                || !WinterEffectsConfig.runtime().air().winterLight()
                || world == null || world.getSkyFlashTime() > 0 || !world.dimensionType().hasSkyLight()) {
            return base;
        }
        // With exposure 1 in daytime and dry air, the mix is 0.58; fully wet, it drops to 0.58 ×
        // 0.32 ≈ 0.186.
        double amount = exposure * (night ? 0.32 : 0.58) * (1 - 0.68 * wet);
        double level = Math.max(base.x, Math.max(base.y, base.z));
        double sun = flow.sun();
        double warm = flow.twilight();
        double r = night ? 0.87 + 0.13 * warm : 0.47 + 0.27 * sun + 0.14 * warm;
        double g = night ? 0.94 - 0.05 * warm : 0.63 + 0.23 * sun - 0.04 * warm;
        double b = night ? 1 - 0.17 * warm : 0.98 - 0.07 * warm;
        return base.lerp(new Vec3(level * r, level * g, level * b), amount);
    }

    /**
     * Horizontal wind direction scaled by the sheet strength of the current flow.
     */
    public static float sheetX() {
        return (float) (flow.x() * flow.sheet());
    }

    public static float sheetZ() {
        return (float) (flow.z() * flow.sheet());
    }

    /**
     * Scales a caller's base value by the current flurry strength.
     */
    public static float fairWeather(float base) {
        return base * (float) flow.flurry();
    }

    /**
     * Draws plants, then the night renderer, then tracks, on every level render stage event.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        WindPlants.render(event);
        NightRenderer.render(event);
        WinterTracks.render(event);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        var config = WinterEffectsConfig.runtime();
        if (!WinterConfig.runtime().enabled() || !config.coldFog() || exposure <= 0
                || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        var tint = WinterAir.color(event.getRed(), event.getGreen(), event.getBlue(),
                config.fogStrength() * exposure, blizzardExposure, flow, config.air().winterLight());
        event.setRed(tint.red());
        event.setGreen(tint.green());
        event.setBlue(tint.blue());
    }

    @SubscribeEvent
    public static void stormFog(ViewportEvent.RenderFog event) {
        var config = WinterEffectsConfig.runtime();
        if (!WinterConfig.runtime().enabled() || !config.coldFog() || exposure <= 0
                || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN
                || event.getType() != FogType.NONE || event.isCanceled()) return;
        float baseFar = event.getFarPlaneDistance();
        float baseNear = event.getNearPlaneDistance();
        // Rejects zero, negative or infinite distances so the ratio below never divides by zero.
        if (baseFar <= 0 || baseNear <= 0 || !Float.isFinite(baseFar)) return;
        float far = blizzardExposure > 0.001f
                ? WinterWeatherPolicy.blizzardFogEnd(baseFar, blizzardExposure)
                : baseFar;
        float mistNear = WinterAir.hazeStart(baseNear, baseFar, config.air().mist(), exposure, flow, wet);
        // Keeps the mist near plane at the same ratio to far: with baseFar 192 and far 96, the
        // near distance halves.
        float near = mistNear * far / baseFar;
        if (far < baseFar) {
            // Weighted by blizzard strength, near moves toward at most 22% of far: far 100, near
            // 60 and weight 0.5 give 60 + (22 − 60) × 0.5 = 41.
            near += (Math.min(near, far * 0.22f) - near) * blizzardExposure;
        }
        // Leave the fog alone when it would not come any closer
        if (near >= baseNear && far >= baseFar) return;
        event.setFarPlaneDistance(far);
        event.setNearPlaneDistance(near);
        // Cancelling the event is what makes the new distances take effect.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void sound(PlaySoundEvent event) {
        var minecraft = Minecraft.getInstance();
        var original = event.getSound();
        if (original == null || minecraft.level == null || minecraft.player == null
                || !WinterEffectsConfig.runtime().snowSteps()
                || !event.getName().endsWith(".step") || original.getSource() != SoundSource.PLAYERS) return;
        if (minecraft.player.distanceToSqr(original.getX(), original.getY(), original.getZ()) > 2.25d) return;
        // Samples slightly below the feet so the block being stood on is found, not the air above
        // it.
        BlockPos feet = BlockPos.containing(minecraft.player.getX(), minecraft.player.getY() - 0.03d, minecraft.player.getZ());
        BlockState state = minecraft.level.getBlockState(feet);
        if (WinterSurfaces.snowy(minecraft.level, feet, state)) {
            event.setSound(WinterFootsteps.replace(original, minecraft.getSoundManager(), RANDOM));
        }
    }

    // Starts, keeps or fades a wind loop; dropped loops are restarted when wanted again
    private static WindLoop audio(Minecraft minecraft, WindLoop current, boolean enabled, boolean gust, boolean night) {
        var manager = minecraft.getSoundManager();
        // A loop is dropped when it has stopped, or, checked every 60 ticks, when the manager no
        // longer plays it.
        if (current != null && (current.isStopped() || ticks % 60 == 0 && !manager.isActive(current))) current = null;
        if (enabled && current == null) {
            current = new WindLoop(gust, night);
            manager.play(current);
        }
        // A loop that is no longer wanted keeps playing but fades; its tick stops it once silent.
        if (current != null) current.fading = !enabled;
        return current;
    }

    /**
     * A looping ambient sound that sets its own volume and pitch every tick from the shared
     * weather state.
     */
    private static final class WindLoop extends AbstractTickableSoundInstance {
        private final boolean gust;
        private final boolean night;
        private float envelope;
        private boolean fading;

        WindLoop(boolean gust, boolean night) {
            // The sound id is picked from the gust and night flags, giving four loop variants.
            super(SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("talritia",
                            (gust ? "winter_gust" : "winter_wind") + (night ? "_night" : ""))),
                    SoundSource.AMBIENT, RANDOM);
            this.gust = gust;
            this.night = night;
            this.looping = true;
            this.delay = 0;
            // Relative with no attenuation, so it plays at the listener regardless of position.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.volume = 0.001f;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            var config = WinterEffectsConfig.runtime();
            if (Minecraft.getInstance().level == null) {
                stop();
                return;
            }
            // A steady loop with wind 1 and no gust asks for 0.68 + 0.28 = 0.96; a gust loop
            // scales entirely with the wind setting.
            double requested = gust
                    ? config.wind() * (0.14 + flow.gust() * 0.78 + blizzardExposure * 0.72)
                    : 0.68 + 0.28 * config.wind() + 0.15 * flow.gust();
            double base = fading ? 0
                    : config.windVolume() * (exposure + 0.85 * blizzardExposure) * requested * (1 - 0.48 * shelter);
            // Quiet mode cuts up to 43% of volume at full strength, less as blizzard exposure
            // rises.
            if (config.quiet().enabled()) base *= 1 - 0.43 * config.quiet().strength() * (1f - blizzardExposure);
            var light = WinterNight.current();
            // Night loops peak at 0.68 of full phase, while day loops fade as the soft night light
            // rises.
            double phase = night ? 0.68 * light.soft() : 1f - light.soft();
            // The envelope is capped at 1 and falls at 0.12 per tick when fading, faster than the
            // 0.045 rise.
            envelope += (Math.min(1, base * phase) - envelope) * (fading ? 0.12f : 0.045f);
            volume = envelope * (1f - light.hush());
            // With no gust and no blizzard the pitch is 0.95, rising with both.
            pitch = (float) (0.95 + 0.075 * flow.gust() + 0.09 * blizzardExposure);
            // Stops only once the fade has brought the envelope near zero, avoiding a sudden cut.
            if (fading && envelope < 0.001f) stop();
        }
    }

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private WinterAtmosphere() {
    }
}
