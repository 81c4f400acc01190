/*
 * Runs a client-side pool of custom winter particles: snowflakes, wind-blown powder, breath puffs,
 * sun glints, shed and footprint snow, drips and night dust. begin must run before the spawners
 * each frame, because it stores the wind flow, sets limit (which starts at zero) and prunes dead,
 * disabled or distant particles. snowfall, ground and breath then place new particles through
 * emit, which hands each one to the particle engine and also tracks it in a shared list. Each Mote
 * animates itself in tick from the shared flow, and emit refuses everything until reload has
 * supplied sprites.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

final class WinterParticles {
    /**
     * The kind picks the sprite, the behaviour in tick, and which setting keeps a particle alive
     * during begin.
     */
    enum Kind { FLAKE, POWDER, BREATH, GLINT, SHED, STEP, DRIP, DUST }

    /**
     * Holds every Mote emitted here, in emission order, so the cap can be enforced and kinds
     * counted. The particle engine also holds each one, so removal has to happen in both places.
     */
    private static final List<Mote> ACTIVE = new ArrayList<>();
    /**
     * Slots 0 to 3 hold the crystal sprites, slot 4 holds wind powder and slot 5 holds the melt
     * drop. The Mote constructor picks an index by kind.
     */
    private static final TextureAtlasSprite[] SPRITES = new TextureAtlasSprite[6];
    private static final RandomSource RNG = RandomSource.create();

    /**
     * The wind state from the latest begin call. Spawners and every Mote tick read it.
     */
    private static WinterAir.Flow flow = WinterAir.STILL;
    /**
     * The particle cap. It is zero until begin computes it, and clear resets it to zero, which
     * blocks emit and the spawners.
     */
    private static int limit;

    private WinterParticles() {
    }

    /**
     * Clears all particles, then fills the six sprite slots through the given lookup. The loop
     * maps crystal_0 to crystal_3 onto slots 0 to 3.
     */
    static void reload(Function<ResourceLocation, TextureAtlasSprite> sprites) {
        clear();
        for (int i = 0; i < 4; i++) {
            SPRITES[i] = sprites.apply(ResourceLocation.fromNamespaceAndPath("talritia", "block/crystal_" + i));
        }
        SPRITES[4] = sprites.apply(ResourceLocation.fromNamespaceAndPath("talritia", "block/wind_powder"));
        SPRITES[5] = sprites.apply(ResourceLocation.fromNamespaceAndPath("talritia", "block/melt_drop"));
    }

    /**
     * Removes each tracked particle from the engine as well as from the list and drops icicle thaw
     * state. With limit at zero, nothing spawns again until the next begin.
     */
    static void clear() {
        for (Mote particle : ACTIVE) {
            particle.remove();
        }
        ACTIVE.clear();
        IcicleThaw.clear();
        limit = 0;
    }

    static void begin(Minecraft minecraft, WinterAir.Flow air, boolean nearWeather, boolean snowing) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        flow = air;
        // Away from the weather or with a zero budget, everything is wiped and limit stays
        // zero, so later spawners do nothing this frame.
        if (!nearWeather || settings.particleBudget() == 0) {
            clear();
            return;
        }

        // The vanilla particle option becomes a reduction level: MINIMAL gives 2, DECREASED gives
        // 1 and anything else gives 0. WinterAir.budget turns the level into the cap.
        int reduced = switch (minecraft.options.particles().get()) {
            case MINIMAL -> 2;
            case DECREASED -> 1;
            default -> 0;
        };
        limit = WinterAir.budget(settings.particleBudget(), reduced);
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        // Drops dead entries. A live particle is also removed if the setting for its kind is now
        // off, or if it is more than 36 blocks from the camera.
        ACTIVE.removeIf(particle -> {
            if (!particle.isAlive()) {
                return true;
            }

            boolean accepted = switch (particle.kind) {
                case FLAKE -> settings.flakes() && snowing;
                case POWDER -> settings.air().spindrift() && settings.wind() > 0;
                case BREATH -> settings.breath();
                case GLINT -> settings.air().shimmer();
                case SHED -> settings.details().shedding();
                case STEP -> settings.flakes() && settings.details().footprints();
                case DRIP -> settings.details().icicles() && settings.details().drips()
                    && settings.snowCover() && settings.buildings();
                // Dust survives only while night darkness stays above 0.01.
                case DUST -> settings.night().dust() && WinterNight.current().dark() > 0.01F;
            };
            if (!accepted || particle.far(camera)) {
                particle.remove();
                return true;
            }
            return false;
        });
        // If limit has dropped, the newest particles are trimmed first until the list fits.
        while (ACTIVE.size() > limit) {
            ACTIVE.removeLast().remove();
        }
    }

    /**
     * Returns silently when the pool is full, sprites are not loaded or there is no level.
     * Otherwise the new Mote goes to both the engine and the tracked list.
     */
    static void emit(Minecraft minecraft, Kind kind, double x, double y, double z,
                     double dx, double dy, double dz, float size, int life) {
        if (ACTIVE.size() >= limit || SPRITES[0] == null || minecraft.level == null) {
            return;
        }

        Mote particle = new Mote(minecraft.level, kind, x, y, z, dx, dy, dz, size, life);
        minecraft.particleEngine.add(particle);
        ACTIVE.add(particle);
    }

    static void snowfall(Minecraft minecraft, Vec3 camera, double scope, float rain, float blizzard, boolean naturalOnly) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        if (!settings.flakes() || limit == 0) {
            return;
        }

        // Rain takes over above 0.001; for example, rain 0.5 gives 0.44 + 0.28 = 0.72.
        // Otherwise density is the configured amount scaled by the flow's flurry factor.
        double density = rain > 0.001f
            ? 0.44 + 0.56 * rain
            : settings.snowAmount() * flow.flurry();
        if (density <= 0) {
            return;
        }

        // Lantern snow spawns only when darkness is above 0.05 and the pool is under 65% of limit.
        // Its chance per call is min(1, density × 3.6) × scope.
        if (settings.night().lanternSnow() && WinterNight.current().dark() > 0.05f
            && ACTIVE.size() < limit * 0.65
            && RNG.nextDouble() < Math.min(1, density * 3.6) * scope) {
            // Points within about ±0.95 rad of the camera yaw. Using -sin for x and +cos for z
            // puts the spawn in front of the camera, 2.3 to 9.8 blocks out and 1 to 4.8 blocks up.
            double angle = Math.toRadians(minecraft.gameRenderer.getMainCamera().getYRot())
                + (RNG.nextDouble() - 0.5) * 1.9;
            double distance = 2.3 + RNG.nextDouble() * 7.5;
            double x = camera.x - Math.sin(angle) * distance;
            double z = camera.z + Math.cos(angle) * distance;
            double y = camera.y + 1.0 + RNG.nextDouble() * 3.8;
            BlockPos pos = BlockPos.containing(x, y, z);
            // Requires block light of at least 6, so these flakes appear only near light sources.
            // With naturalOnly, the spot must also be naturally snowing.
            if (minecraft.level.hasChunkAt(pos)
                && minecraft.level.getBlockState(pos).isAir()
                && WinterAtmosphere.exposedToWeather(minecraft.level, pos)
                && (!naturalOnly || WinterAtmosphere.naturallySnowing(minecraft.level, pos))
                && WinterScope.at(pos) > 0
                && minecraft.level.getBrightness(LightLayer.BLOCK, pos) >= 6) {
                emit(minecraft, Kind.FLAKE, x, y, z, flow.x(),
                    -0.045 - 0.035 * RNG.nextDouble(), flow.z(),
                    0.041f + 0.027f * RNG.nextFloat(), 125);
            }
        }

        // The cap for ordinary flakes is 68% to 90% of limit, depending on blizzard. For example,
        // limit 400 with blizzard 0.5 gives ceil(316.0) = 316.
        int cap = (int) Math.ceil(limit * (0.68 + 0.22 * blizzard));
        // With scope 1, density 0.72, blizzard 0.5 and limit ≥ 320, this is 6.19 + 12 = 18.19,
        // plus a random fraction, so 18 or 19. The random term rounds fractional counts stochastically.
        int desired = (int) (scope * (8.6 * density + 24 * blizzard)
            * Math.min(1.0, limit / 320.0) + RNG.nextDouble());
        for (int i = 0; i < desired && ACTIVE.size() < cap; i++) {
            // The square root of a uniform value spreads points evenly over the ring's area. The
            // outer radius shrinks from 20 at blizzard 0 to 9 at blizzard 1.
            double radius = 3 + Math.sqrt(RNG.nextDouble()) * (17 - 11 * blizzard);
            double angle = RNG.nextDouble() * Math.PI * 2;
            // The spawn point is shifted 22 times the flow upwind, so flakes drift toward the
            // camera.
            double x = camera.x + Math.sin(angle) * radius - flow.x() * 22;
            double z = camera.z + Math.cos(angle) * radius - flow.z() * 22;
            double y = camera.y - 1.4 + RNG.nextDouble() * (10 - 4 * blizzard);
            BlockPos pos = BlockPos.containing(x, y, z);
            // WinterScope.at acts as a spawn probability: a scope of 0.3 lets about 30% of
            // candidates through.
            if (!minecraft.level.hasChunkAt(pos)
                || !minecraft.level.getBlockState(pos).isAir()
                || !WinterAtmosphere.exposedToWeather(minecraft.level, pos)
                || naturalOnly
                    && !WinterAtmosphere.naturallySnowing(minecraft.level, pos)
                || WinterScope.at(pos) <= RNG.nextDouble()) {
                continue;
            }

            float variation = RNG.nextFloat();
            // Lifetime is 145 to 209 ticks minus 100 × blizzard. For example, blizzard 1 gives 45 to
            // 109 ticks, and a heavier blizzard makes flakes fall faster.
            emit(minecraft, Kind.FLAKE, x, y, z, flow.x(),
                -0.026 - 0.036 * variation - 0.036 * blizzard, flow.z(),
                0.018f + 0.042f * variation,
                145 + RNG.nextInt(65) - (int) (100 * blizzard));
        }
    }

    static void ground(Minecraft minecraft, Vec3 camera, float rain, float blizzard, double exposure, int tick) {
        // When the pool is full, icicle thaw does not tick either.
        if (limit < 1 || ACTIVE.size() >= limit) {
            return;
        }
        IcicleThaw.tick(minecraft, camera, flow.sun(), rain, blizzard, tick, RNG);
        // Night crystals need darkness above 0.04 and blizzard under 0.12.
        if (WinterEffectsConfig.runtime().night().dust()
            && WinterNight.current().dark() > 0.04 && blizzard < 0.12) {
            crystals(minecraft, camera, rain, tick);
        }
        // Low exposure values skip spindrift and glints, but thaw and crystals have already run.
        if (exposure < 0.15) {
            return;
        }

        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        double wind = Math.hypot(flow.x(), flow.z());
        // Spindrift is tried every sixth tick when wind exceeds 0.02. Its chance is exposure ×
        // (gust × 0.56 + 0.75 × blizzard).
        if (settings.air().spindrift() && wind > 0.02 && tick % 6 == 0
            && RNG.nextDouble() < exposure * (flow.gust() * 0.56 + 0.75 * blizzard)) {
            sweep(minecraft, camera, wind);
        }
        // Glints need clear sun: rain under 0.02, sun above 0.72, and only every seventh tick.
        if (settings.air().shimmer() && rain < 0.02 && flow.sun() > 0.72
            && tick % 7 == 0 && RNG.nextDouble() < exposure * 0.6) {
            double x = camera.x + (RNG.nextDouble() - 0.5) * 22;
            double z = camera.z + (RNG.nextDouble() - 0.5) * 22;
            double y = surface(minecraft.level, x, z, false);
            // A NaN surface fails this comparison, so columns without restable snow are skipped.
            if (Math.abs(camera.y - y) <= 6) {
                emit(minecraft, Kind.GLINT, x, y + 0.038, z,
                    0, 0, 0, 0.045f + 0.038f * RNG.nextFloat(),
                    10 + RNG.nextInt(8));
            }
        }
    }

    private static void crystals(
        Minecraft minecraft,
        Vec3 camera,
        float rain,
        int tick
    ) {
        // Runs on even ticks only. The chance is 0.86 × (1 − 0.74 × rain) × darkness, for example
        // 0.86 at full dark with no rain.
        if (tick % 2 != 0 || RNG.nextDouble()
            > 0.86 * (1 - 0.74 * rain) * WinterNight.current().dark()) {
            return;
        }

        // The dust allowance is min(22, limit / 9) minus live dust. For example, limit 90 leaves
        // room for 10.
        int available = Math.min(22, limit / 9);
        for (Mote particle : ACTIVE) {
            if (particle.kind == Kind.DUST) {
                available--;
            }
        }
        if (available <= 0) {
            return;
        }

        double angle = Math.toRadians(minecraft.gameRenderer.getMainCamera().getYRot())
            + (RNG.nextDouble() - 0.5) * 2.6;
        double distance = 2.2 + RNG.nextDouble() * 7.8;
        double x = camera.x - Math.sin(angle) * distance;
        double z = camera.z + Math.cos(angle) * distance;
        double y = camera.y - 1.1 + RNG.nextDouble() * 4.7;
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!minecraft.level.hasChunkAt(pos)
            || !minecraft.level.getBlockState(pos).isAir()
            || WinterScope.at(pos) < 0.12) {
            return;
        }

        // Weather-exposed spots count as moonlit. Sheltered spots are still allowed if sky light
        // reaches 9.
        boolean moonlit = WinterAtmosphere.exposedToWeather(minecraft.level, pos);
        if (!moonlit && minecraft.level.getBrightness(LightLayer.SKY, pos) < 9) {
            return;
        }
        float warm = CrystalLight.warmth(minecraft.level, pos);
        // A spot needs moonlight or light warmth of at least 0.1 to spawn anything.
        float twinkle = Math.max(moonlit ? WinterNight.current().moon() : 0f, warm);
        if (twinkle < 0.1) {
            return;
        }

        emit(
            minecraft, Kind.DUST, x, y, z, flow.x() * 0.18, -0.003, flow.z() * 0.18,
            0.025f + 0.032f * RNG.nextFloat(), 34 + RNG.nextInt(29)
        );
    }

    // Height of the snow surface in the column at (x, z), or NaN where no snow can rest there.
    static double surface(ClientLevel level, double x, double z, boolean natural) {
        // floor keeps negative coordinates in the right column, so −0.5 maps to −1, not 0.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Shifting block coordinates right by 4 gives chunk coordinates.
        if (!level.hasChunk(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }

        // MOTION_BLOCKING gives the first free Y, so top − 1 is the highest blocking block. A snow
        // layer resting on it becomes the surface instead.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        BlockPos pos = new BlockPos(bx, top - 1, bz);
        if (level.getBlockState(pos.above()).is(Blocks.SNOW)) {
            pos = pos.above();
        }
        // Snow can rest here only with air and open sky above and a scope of at least 0.2.
        if (!level.getBlockState(pos.above()).isAir()
            || !level.canSeeSky(pos.above()) || WinterScope.at(pos) < 0.2) {
            return Double.NaN;
        }

        BlockState state = level.getBlockState(pos);
        if (WinterSurfaces.excluded(state)) {
            return Double.NaN;
        }
        if (state.is(Blocks.SNOW)) {
            // Each layer is an eighth of a block; for example, 3 layers at y = 64 give 64.375.
            return pos.getY() + state.getValue(SnowLayerBlock.LAYERS) / 8.0;
        }
        if (state.is(Blocks.SNOW_BLOCK)) {
            return pos.getY() + 1;
        }
        // natural restricts results to natural surfaces. Roofs, leaves and blocks WinterSurfaces
        // rejects as not snowy are always excluded.
        if (natural && !WinterSurfaces.natural(state)
            || WinterSurfaces.roof(state)
            || WinterCanopy.isLeafy(state)
            || !WinterSurfaces.snowy(level, pos, state)) {
            return Double.NaN;
        }
        // Other snowy blocks report their top face plus the snowpack layers drawn above at the
        // current detail stage.
        return pos.getY() + 1 + WinterSnowpack.layersAbove(
            level, pos, WinterSnowpack.detailStage()
        ) / 8.0;
    }

    private static void sweep(Minecraft minecraft, Vec3 camera, double wind) {
        // The powder allowance is min(34, limit / 5) minus live powder. A sweep needs room for at
        // least two grains.
        int available = Math.min(34, limit / 5);
        for (Mote particle : ACTIVE) {
            if (particle.kind == Kind.POWDER) {
                available--;
            }
        }
        if (available < 2) {
            return;
        }

        // The caller only sweeps when wind exceeds 0.02, so this division yields a unit direction.
        double ux = flow.x() / wind;
        double uz = flow.z() / wind;
        double speed = WinterAir.powderSpeed(wind);
        double angle = Math.toRadians(minecraft.gameRenderer.getMainCamera().getYRot())
            + (RNG.nextDouble() - 0.5) * 1.65;
        double distance = 3.25 + RNG.nextDouble() * 6.75;
        // The start point is 3.25 to 10 blocks ahead of the camera, then shifted upwind by 12 ×
        // speed so the streak crosses the view.
        double x = camera.x - Math.sin(angle) * distance - ux * speed * 12;
        double z = camera.z + Math.cos(angle) * distance - uz * speed * 12;
        double y = surface(minecraft.level, x, z, true);
        if (!Double.isFinite(y) || Math.abs(camera.y - y) > 6) {
            return;
        }

        // Small budgets under 100 get 4 grains; larger ones get 7 to 10. The allowance caps both.
        int count = Math.min(available, limit < 100 ? 4 : 7 + RNG.nextInt(4));
        for (int i = 0; i < count && ACTIVE.size() < limit; i++) {
            // Each grain sits 0.27 further upwind along the streak. Its sideways spread along
            // (−uz, ux) widens with lead; for example, grain 4 has lead 1.08 and spread width
            // 1.18.
            double lead = i * 0.27;
            double side = (RNG.nextDouble() - 0.5) * (0.5 + lead * 0.63);
            double px = x - ux * lead - uz * side;
            double pz = z - uz * lead + ux * side;
            double py = surface(minecraft.level, px, pz, true);
            // Grains whose surface height breaks from the start height are skipped, so streaks do
            // not jump across drops or walls.
            if (!WinterAir.continuous(y, py)) {
                continue;
            }

            // Later grains move slightly slower, which stretches the streak as it travels.
            double grain = speed * (1.07 - 0.022 * i + 0.07 * RNG.nextDouble());
            emit(
                minecraft, Kind.POWDER, px, py + 0.1, pz,
                ux * grain, 0, uz * grain,
                0.45f + 0.32f * RNG.nextFloat(), 32 + RNG.nextInt(17)
            );
        }
    }

    static void breath(Minecraft minecraft, int tick) {
        if (ACTIVE.size() >= limit) {
            return;
        }

        Camera camera = minecraft.gameRenderer.getMainCamera();
        for (AbstractClientPlayer player : minecraft.level.players()) {
            if (player.isSpectator() || player.isInvisible() || !player.isAlive()
                || player.isUnderWater() || player.isSleeping()) {
                continue;
            }

            boolean running = player.isSprinting();
            // Adding player id × 23 staggers players so they do not exhale together. Puffs come
            // every 42 ticks when sprinting and every 88 otherwise, only within 24 blocks (576 is
            // 24²).
            if (Math.floorMod(tick + player.getId() * 23, running ? 42 : 88) != 0
                || player.getEyePosition().distanceToSqr(camera.getPosition()) > 576) {
                continue;
            }

            Vec3 forward = player.getLookAngle();
            // Breath from the local first-person view starts further forward and is drawn smaller,
            // so it clears the camera.
            boolean local = player == minecraft.player && !camera.isDetached();
            Vec3 source = player.getEyePosition()
                .add(forward.scale(local ? 0.65 : 0.29))
                .add(0, -0.19, 0);
            BlockPos pos = BlockPos.containing(source);
            // Breath is skipped with scope under 0.3, inside a block, or where sky light is under
            // 9.
            if (WinterScope.at(pos) < 0.3
                || !minecraft.level.getBlockState(pos).isAir()
                || minecraft.level.getBrightness(LightLayer.SKY, pos) < 9) {
                continue;
            }

            // Sprinting gives five puffs and walking gives three. Each puff is 0.009 larger and
            // lives 2 ticks longer than the last.
            for (int i = 0; i < (running ? 5 : 3); i++) {
                emit(
                    minecraft, Kind.BREATH, source.x, source.y, source.z,
                    forward.x * 0.033 + (RNG.nextDouble() - 0.5) * 0.011,
                    0.005 + forward.y * 0.02,
                    forward.z * 0.033 + (RNG.nextDouble() - 0.5) * 0.011,
                    (local ? 0.068f : 0.114f) + 0.009f * i, 19 + i * 2
                );
            }
        }
    }

    static final class Mote extends TextureSheetParticle {
        final Kind kind;
        /**
         * A random offset from 0 to 6.28 that desynchronises swirl, roll, light sampling and the
         * dust flash.
         */
        final double phase;
        /**
         * The initial vertical speed. Flakes reapply it every tick.
         */
        final double fall;
        /**
         * Powder speed relative to the powder speed of the spawn-time wind. Stored as a ratio, it
         * can rescale when the flow changes.
         */
        final double trailRate;
        /**
         * The base size; kinds that resize rescale quadSize from it.
         */
        final float radius;
        /**
         * The surface height that powder rides on. It starts 0.1 below spawn, which for powder is
         * exactly the surface.
         */
        double floor;
        /**
         * Eased toward targetWarmth by sampleLight, and used to tint flakes and dust.
         */
        private float warmth;
        private float targetWarmth;
        /**
         * Only dust sets this. It raises the block light in getLightColor.
         */
        private float sparkle;
        private float moon;

        Mote(
            ClientLevel level,
            Kind kind,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz,
            float size,
            int life
        ) {
            super(level, x, y, z);
            this.kind = kind;
            // Flakes, shed and step snow use crystal 0 or 1, breath uses 2, and glint and dust use
            // 3.
            setSprite(SPRITES[switch (kind) {
                case FLAKE, SHED, STEP -> RNG.nextInt(2);
                case POWDER -> 4;
                case DRIP -> 5;
                case GLINT, DUST -> 3;
                case BREATH -> 2;
            }]);
            // The collision box stays at 0.045 whatever the drawn size.
            setSize(0.045f, 0.045f);
            setParticleSpeed(dx, dy, dz);
            phase = RNG.nextDouble() * 6.28;
            quadSize = size;
            radius = size;
            lifetime = life;
            fall = dy;
            // For example, dx 0.3 and dz 0.4 against a powder speed of 0.5 give a rate of 1.0.
            // Other kinds store 0.
            trailRate = kind == Kind.POWDER
                ? Math.hypot(dx, dz) / Math.max(0.0001, WinterAir.powderSpeed(flow.speed())) : 0;
            // Powder and drips stay unrotated; every other kind starts at its phase angle.
            roll = oRoll = kind == Kind.POWDER || kind == Kind.DRIP ? 0 : (float) phase;
            floor = y - 0.1;
            // Particles start invisible and fade in through the envelope in tick.
            alpha = 0;
            // Glints have no physics, so they never land and are removed only by age or the
            // periodic checks.
            hasPhysics = kind != Kind.GLINT;
        }

        boolean far(Vec3 camera) {
            // 1296 is 36², so this tests for more than 36 blocks away.
            return camera.distanceToSqr(x, y, z) > 1296;
        }

        @Override
        public float getQuadSize(float tick) {
            if (kind != Kind.FLAKE && kind != Kind.SHED && kind != Kind.POWDER && kind != Kind.DUST) {
                return quadSize;
            }
            double distanceSq = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
                .distanceToSqr(x, y, z);
            // Only falling snow, powder and dust shrink near the camera. Squared distance is
            // divided by 2.25 (1.5²) before WinterAir.smooth.
            return quadSize * (float) WinterAir.smooth(distanceSq / 2.25);
        }

        private void sampleLight() {
            WinterNight.Light sky = WinterNight.current();
            boolean samples = kind == Kind.DUST || WinterEffectsConfig.runtime().night().lanternSnow();
            // Without darkness, or when this kind does not sample light, all light values drop to
            // zero at once.
            if (sky.dark() <= 0.01 || !samples) {
                moon = warmth = targetWarmth = 0;
                return;
            }
            // Samples on the first tick, then every fourth tick, staggered by phase to spread the
            // world lookups.
            if (age == 1 || (age + (int) (phase * 3)) % 4 == 0) {
                BlockPos pos = BlockPos.containing(x, y, z);
                if (!level.hasChunkAt(pos)) {
                    remove();
                    return;
                }
                // Warmth from nearby light is scaled by darkness, so it fades out toward day.
                targetWarmth = CrystalLight.warmth(level, pos) * sky.dark();
                if (kind == Kind.DUST) {
                    moon = WinterAtmosphere.exposedToWeather(level, pos) ? sky.moon() : 0;
                }
            }
            // Each tick closes 29% of the remaining gap, which smooths changes between samples.
            warmth += (targetWarmth - warmth) * 0.29f;
        }

        @Override
        protected int getLightColor(float tick) {
            int packed = super.getLightColor(tick);
            // Unlit non-dust particles keep the vanilla packed light.
            if (kind != Kind.DUST && warmth <= 0.01f) {
                return packed;
            }

            // Dust gets block light 6 to 15 from its sparkle; others get round(15 × warmth). The
            // brighter of this and world block light wins, and sky light is kept.
            int block = kind == Kind.DUST
                ? (int) (6.0f + 9.0f * sparkle)
                : Math.round(15 * warmth);
            return LightTexture.pack(Math.max(LightTexture.block(packed), block),
                LightTexture.sky(packed));
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Renders from the terrain sheet, to match the block/ sprite paths given to reload.
            return ParticleRenderType.TERRAIN_SHEET;
        }

        @Override
        public void tick() {
            // Previous position and roll are saved for frame interpolation.
            xo = x;
            yo = y;
            zo = z;
            oRoll = roll;
            // Touching ground removes a particle just like age does.
            if (++age >= lifetime || onGround) {
                remove();
                return;
            }
            // Every eighth tick, a particle is removed once its chunk unloads, it enters fluid or
            // scope reaches zero.
            if ((age & 7) == 0) {
                BlockPos pos = BlockPos.containing(x, y, z);
                if (!level.hasChunkAt(pos) || !level.getFluidState(pos).isEmpty()
                    || WinterScope.at(pos) <= 0) {
                    remove();
                    return;
                }
            }

            float progress = (float) age / lifetime;
            // Fades in over the first seventh and out over the last quarter. For example, progress
            // 0.05 gives 0.35 and 0.9 gives 0.4.
            float envelope = Math.min(1, Math.min(progress * 7, (1 - progress) * 4));
            double swirl = Math.sin(age * 0.12 + phase);
            switch (kind) {
                case FLAKE -> {
                    sampleLight();
                    setColor(1, 1 - 0.22f * warmth, 1 - 0.58f * warmth);
                    // Flakes steer 15% per tick toward the flow plus a perpendicular sway from
                    // flakeCross.
                    double cross = flow.flakeCross(swirl);
                    xd += (flow.x() - flow.z() * cross - xd) * 0.15;
                    zd += (flow.z() + flow.x() * cross - zd) * 0.15;
                    yd = fall + 0.006 * swirl;
                    roll += 0.026f * (float) Math.sin(phase);
                    alpha = 0.86f * envelope;
                }
                // Powder places itself with setPos and returns, so it never uses move or ground
                // collision.
                case POWDER -> {
                    double wind = flow.speed();
                    // Scales the stored rate to the current wind; for example, rate 1 follows the
                    // current powder speed exactly.
                    double distance = trailRate * WinterAir.powderSpeed(wind) / Math.max(0.0001, wind);
                    xd += 0.24 * (flow.x() * distance - xd);
                    zd += 0.24 * (flow.z() * distance - zd);
                    double nx = x + xd;
                    double nz = z + zd;
                    // The surface is resampled only on crossing into a new block column. A
                    // discontinuity removes the grain.
                    if (Math.floor(nx) != Math.floor(x) || Math.floor(nz) != Math.floor(z)) {
                        double ground = surface(level, nx, nz, true);
                        if (!WinterAir.continuous(floor, ground)) {
                            remove();
                            return;
                        }
                        floor = ground;
                    }
                    // A half-sine lift rises from 0 to 1 and back, raising the grain and fading
                    // it.
                    float lift = (float) Math.sin(Math.PI * progress);
                    quadSize = radius * (0.68f + 0.7f * progress);
                    alpha = 0.84f * envelope * lift;
                    setPos(nx, floor + 0.097 + 0.17 * lift + 0.068 * swirl, nz);
                    return;
                }
                case BREATH -> {
                    // Breath keeps 90% of its speed each tick, drifts with the wind and rises
                    // slightly while it swells.
                    xd = 0.9 * xd + 0.024 * flow.x();
                    zd = 0.9 * zd + 0.024 * flow.z();
                    yd = 0.9 * yd + 0.0013;
                    quadSize = radius * (0.42f + 1.48f * progress);
                    alpha = 0.44f * envelope * (1 - progress);
                }
                case GLINT -> {
                    // Glints swell and fade on a half-sine in place, then return before move.
                    float sparkle = (float) Math.sin(Math.PI * progress);
                    alpha = 0.94f * sparkle;
                    quadSize = radius * sparkle;
                    roll += 0.038f;
                    return;
                }
                case SHED, STEP -> {
                    // Gravity adds 0.006 per tick down to −0.12, while drift eases 4% toward the
                    // flow.
                    yd = Math.max(-0.12, yd - 0.006);
                    xd += 0.04 * (flow.x() - xd);
                    zd += 0.04 * (flow.z() - zd);
                    roll += 0.07f;
                    alpha = 0.8f * envelope;
                }
                case DRIP -> {
                    // A drop hangs for lifetime − 29 ticks, sinking 0.026 in total, then falls for
                    // the last 29.
                    int wait = lifetime - 29;
                    float grow = Math.min(1, (float) age / wait);
                    quadSize = radius * (0.38f + 0.62f * grow);
                    // Alpha grows with the drop and fades at 0.24 per tick over the final four
                    // ticks.
                    alpha = 0.96f * grow * Math.min(1, (lifetime - age) * 0.24f);
                    if (age <= wait) {
                        setPos(x, y - 0.026 / wait, z);
                        return;
                    }
                    // A falling drop accelerates 0.033 per tick up to 0.38 and is pushed by about
                    // a quarter of the wind.
                    yd = Math.max(-0.38, yd - 0.033);
                    xd += 0.04 * (flow.x() * 0.23 - xd);
                    zd += 0.04 * (flow.z() * 0.23 - zd);
                    BlockPos pos = BlockPos.containing(x + xd, y + yd, z + zd);
                    // The drop is removed before it would enter fluid or an unloaded chunk.
                    if (!level.hasChunkAt(pos) || !level.getFluidState(pos).isEmpty()) {
                        remove();
                        return;
                    }
                }
                case DUST -> {
                    sampleLight();
                    float visible = Math.max(moon, warmth);
                    // A Gaussian flash peaks at progress 0.38 + 0.2 × sin(phase), with width
                    // 0.098. For example, phase 0 peaks at 0.38, and at 0.478 it has fallen to
                    // e⁻¹.
                    float flash = (float) Math.exp(-Math.pow((progress - (0.38 + 0.2 * Math.sin(phase))) / 0.098, 2));
                    sparkle = flash * visible;
                    quadSize = radius * (0.32f + 0.86f * flash);
                    alpha = envelope * visible * (0.23f + 0.75f * flash);
                    setColor(0.77f + 0.23f * warmth, 0.91f - 0.13f * warmth, 1 - 0.55f * warmth);
                    roll += 0.009f;
                    xd = 0.88 * xd + 0.023 * flow.x() + 0.00047 * swirl;
                    zd = 0.88 * zd + 0.023 * flow.z() + 0.00054 * Math.cos(phase + progress * 4);
                    yd = -0.003 + 0.002 * swirl;
                }
            }
            // Kinds that reach here move with collision, so landing sets onGround and the next
            // tick removes them.
            move(xd, yd, zd);
        }
    }
}
