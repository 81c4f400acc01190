/*
 * Draws the night effects in one translucent position-color render type: a ring-shaped halo around
 * the moon and the moonlit snow patches cached by MoonSnow. render picks its stage set by whether
 * an Iris shader pack is in use: after the sky and after cutout blocks without one, after the
 * whole level with one. Before drawing it checks moon strength, config toggles, a loaded world,
 * fluid in the camera, blindness or darkness, a normal sky type and the horizon height. The halo
 * is built from precomputed sine and cosine tables and ring radii, and each stage flushes its own
 * batch.
 */
package dev.talritia.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Winter at night: a pale silver halo around the moon, plus the moonlit snow patches around the camera.
 * Extends RenderType only to reach its protected render state shards.
 */
final class NightRenderer extends RenderType {

    private NightRenderer() {
        super("talritia_night", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, false,
                () -> {}, () -> {});
    }

    /**
     * Translucent blending with color writes only and no culling, so the quads blend over the
     * scene without writing depth and show from both sides.
     */
    private static final RenderType LIGHT = RenderType.create("talritia_silver",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 131072,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * The tables hold SEGMENTS + 1 entries so that segment + 1 on the last segment reads index
     * 128, a full turn equal to index 0, closing each ring.
     */
    private static final int SEGMENTS = 128;
    private static final float[] COS = new float[SEGMENTS + 1];
    private static final float[] SIN = new float[SEGMENTS + 1];
    /**
     * Ring radii as fractions of the 32-unit moon distance; nine radii give eight bands, from 6.08
     * to 17.6 units out.
     */
    private static final float[] R =
            {0.190f, 0.300f, 0.360f, 0.385f, 0.399f, 0.410f, 0.425f, 0.470f, 0.550f};
    // Zero at the innermost and outermost rings, so the halo has no hard edge.
    private static final float[] ALPHA = {0, 0.005f, 0.013f, 0.046f, 0.112f, 0.102f, 0.073f, 0.024f, 0};

    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = i * Math.PI * 2.0 / SEGMENTS;
            COS[i] = (float) Math.cos(angle);
            SIN[i] = (float) Math.sin(angle);
        }
    }

    static void render(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        boolean world = stage == RenderLevelStageEvent.Stage.AFTER_LEVEL;
        if (!world && stage != RenderLevelStageEvent.Stage.AFTER_SKY
                && stage != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        WinterNight.Light light = WinterNight.current();
        WinterEffectsConfig.Night nightConfig = WinterEffectsConfig.runtime().night();
        // With a shader pack in use only AFTER_LEVEL passes this test; without one only AFTER_SKY
        // and AFTER_CUTOUT_BLOCKS do.
        if (light.moon() < 0.005 || world != ShaderPath.active()) {
            return; // One of the two stage sets renders per frame, never both.
        }
        // Without shaders the halo draws after the sky and the snow after cutout blocks; with shaders both after the level.
        boolean moonHalo = (world || stage == RenderLevelStageEvent.Stage.AFTER_SKY)
                && light.halo() > 0.005 && nightConfig.halo();
        boolean snow = (world || stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS)
                && nightConfig.moonSnow();
        if (!moonHalo && !snow) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || !WinterConfig.runtime().enabled()) {
            return; // Only in a loaded world with the mod enabled.
        }
        if (event.getCamera().getFluidInCamera() != FogType.NONE
                || minecraft.player.hasEffect(MobEffects.BLINDNESS)
                || minecraft.player.hasEffect(MobEffects.DARKNESS)) {
            return; // Nobody sees the sky underwater, in lava or in the dark.
        }
        if (minecraft.level.effects().skyType() != DimensionSpecialEffects.SkyType.NORMAL) {
            return;
        }
        // No halo while the camera is below the horizon height.
        if (event.getCamera().getPosition().y < minecraft.level.getLevelData().getHorizonHeight(minecraft.level)) moonHalo = false;
        if (!moonHalo && !snow) {
            return;
        }

        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        if (moonHalo) {
            // The time of day at the partial tick drives the sky rotation applied below.
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            float time = minecraft.level.getTimeOfDay(partialTick);
            // Undoes the shader pack's sun path tilt, turns a quarter turn about Y, then rotates
            // about X by the day fraction times a full turn, so the halo tracks the moon through
            // the day.
            Matrix4f matrix = new Matrix4f(event.getModelViewMatrix())
                    .rotateX(-ShaderPath.tilt())
                    .rotateY(-(float) Math.PI / 2.0f)
                    .rotateX((float) (time * Math.PI * 2.0));
            if (world) {
                float far = minecraft.gameRenderer.getDepthFar();
                // After the level the halo must lie within the depth range: radius 32 is scaled to
                // 0.8 of the far plane, so a far plane of 256 puts it at 204.8.
                matrix.scale(far * 0.8f / 32f);
            }
            halo(buffers.getBuffer(LIGHT), matrix, light.halo());
        }
        if (snow) {
            // The snow uses the plain model-view matrix, since patch positions are already
            // camera-relative offsets.
            MoonSnow.draw(buffers.getBuffer(LIGHT), event.getModelViewMatrix(),
                    event.getCamera().getPosition(), light.moon(), minecraft.level.getGameTime());
        }
        buffers.endBatch(LIGHT); // Flush per stage.
    }

    /** The halo as rings of quads around local (0, -32, 0), where the moon sits after the sky rotation. */
    private static void halo(VertexConsumer buffer, Matrix4f matrix, float strength) {
        // 128 segments by 8 bands give 1024 quads of four vertices each.
        for (int segment = 0; segment < SEGMENTS; segment++) {
            for (int ring = 0; ring < R.length - 1; ring++) {
                point(buffer, matrix, segment, ring, strength);
                point(buffer, matrix, segment + 1, ring, strength);
                point(buffer, matrix, segment + 1, ring + 1, strength);
                point(buffer, matrix, segment, ring + 1, strength);
            }
        }
    }

    private static void point(VertexConsumer buffer, Matrix4f matrix, int segment, int ring, float strength) {
        // Vertices on ring r take R[r] and ALPHA[r], so each band fades between its two edges;
        // rings 0 to 3 are warm (red 0.95, blue 0.72), ring 4 is pale and rings 5 to 8 are bluish
        // (red 0.60, blue 1.00).
        float radius = R[ring] * 32f;
        float red = ring <= 3 ? 0.95f : ring == 4 ? 0.82f : 0.60f;
        float blue = ring <= 3 ? 0.72f : 1.00f;
        buffer.addVertex(matrix, COS[segment] * radius, -32f, SIN[segment] * radius)
                .setColor(red, 0.83f, blue, ALPHA[ring] * strength);
    }

    /**
     * Reflective access to the Iris API, if present: whether a shader pack is in use and its sun path
     * rotation. Any failure falls back to the vanilla sky.
     */
    private static final class ShaderPath {
        /**
         * api null means the Iris API is absent or has failed; every accessor then returns the
         * vanilla value.
         */
        private static Object api;
        private static Method enabled;
        private static Method rotation;
        static {
            try {
                // The methods are resolved before getInstance is invoked, so any lookup failure
                // leaves api null and they are never called.
                Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                enabled = irisApi.getMethod("isShaderPackInUse");
                rotation = irisApi.getMethod("getSunPathRotation");
                api = irisApi.getMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                api = null;
            }
        }

        static boolean active() {
            if (api == null) {
                return false;
            }
            try {
                return Boolean.TRUE.equals(enabled.invoke(api));
            } catch (ReflectiveOperationException | LinkageError gone) {
                // After a failed call api is dropped, so later frames skip reflection and stay on
                // the vanilla path.
                api = null;
                return false;
            }
        }

        static float tilt() {
            if (api == null) {
                return 0f;
            }
            try {
                // The sun path rotation, read in degrees, is converted to radians; with no pack in
                // use the tilt is zero.
                return Boolean.TRUE.equals(enabled.invoke(api))
                        ? (float) Math.toRadians(((Number) rotation.invoke(api)).floatValue()) : 0f;
            } catch (ReflectiveOperationException | LinkageError gone) {
                api = null;
                return 0f;
            }
        }
    }
}
