/*
 * Makes crops, plants and, when bare branches are enabled, leafy canopy blocks near the camera
 * lean with the wind, by redrawing one model quad of each as a bent copy. Each client tick, tick
 * drops stale entries and probes a slice of a box around the camera, and sample turns an eligible
 * block into a Shoot that holds everything the renderer needs. render then draws every tracked
 * shoot once per frame, moving each corner by its height above the pivot times the wind that the
 * latest tick published. The shoots map, the scan cursor and flow are static state shared by these
 * calls, and clear resets all three.
 */
package dev.talritia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.talritia.config.WinterEffectsConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Wind riding the vegetation: crops and plants near the camera, and
 * optionally twigs in leafy canopies, are redrawn each frame as a copy of
 * one of their model quads that leans in the wind's direction. The lean
 * grows with height above the quad's base, so the root stays planted.
 */
final class WindPlants {
    /** Everything sampled once at discovery and reused every frame. */
    private record Shoot(
            BlockPos pos,
            BlockState state,
            BakedQuad quad,
            /** Grow/tilt pivot, block-local. Blades grow from the block floor;
             * twigs grow from their joint. */
            float ox,
            float oy,
            float oz,
            float baseY,
            float width,
            float height,
            float turn,
            /** The quad's tint color, or white. */
            int tint,
            float phase,
            /** Canopy twig rather than a ground plant. */
            boolean twig) {}

    /**
     * Keyed by BlockPos.asLong, so re-scanning a cell replaces its entry rather than adding a
     * second one. Insertion order is kept, so render draws shoots in the order they were found.
     * tick never puts a new key once MAX entries exist, so the map holds at most 256.
     */
    private static final Map<Long, Shoot> shoots = new LinkedHashMap<>();

    /** Scan a centered box around the camera (WIDTH x HEIGHT x WIDTH cells)
     * for plants. The scan cycles through the box with a fixed stride, a
     * batch of cells per tick. */
    private static final int WIDTH = 27, HEIGHT = 17, COUNT = WIDTH * HEIGHT * WIDTH;
    /** Cells probed per tick. */
    private static final int PROBES_PER_TICK = 640;
    /** Most shoots tracked at once. */
    private static final int MAX = 256;

    /**
     * Next scan index, always in [0, COUNT). It persists across ticks, so each tick continues
     * where the last one stopped. A full sweep of the 12393 cells takes about 20 ticks at 640
     * probes each.
     */
    private static int cursor;
    /** Flow published by the most recent tick, used when rendering. */
    private static WinterAir.Flow flow = WinterAir.STILL;

    /**
     * Drops every shoot and rewinds the scan, so render draws nothing until tick finds plants
     * again.
     */
    static void clear() {
        shoots.clear();
        cursor = 0;
        flow = WinterAir.STILL;
    }

    /**
     * Runs once per client tick with the current wind snapshot. When effects are inactive, the air
     * is still or sway is switched off, it empties all state, so render has nothing to draw.
     */
    static void tick(Minecraft mc, boolean active, WinterAir.Flow snapshot) {
        if (!active || snapshot.speed() == 0.0 || !WinterEffectsConfig.runtime().landscape().sway()) {
            if (!shoots.isEmpty()) clear();
            return;
        }
        // render reads this field, so every frame until the next tick bends with this snapshot.
        flow = snapshot;
        var camera = mc.gameRenderer.getMainCamera().getBlockPosition();
        ClientLevel level = mc.level;
        // Evicts shoots that are more than 14 blocks away (squared distance 196), sit in an
        // unloaded chunk, or whose block state has changed. The scan admits cells only within 13
        // blocks, so a shoot found at the edge stays until the camera moves a further block away.
        shoots.values().removeIf(shoot ->
                shoot.pos.distSqr(camera) > 196.0
                        || !level.hasChunkAt(shoot.pos)
                        || level.getBlockState(shoot.pos) != shoot.state);
        // x varies fastest and z slowest.
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        // Exactly PROBES_PER_TICK cells are probed each tick, however many of them turn out to be
        // plants.
        for (int probe = 0; probe < PROBES_PER_TICK; probe++) {
            int index = cursor;
            // COUNT is 3^6·17 = 12393, and 431 is divisible by neither 3 nor 17. The cursor
            // therefore returns to its start only after 12393 steps, and each tick's batch is
            // spread across the whole box.
            cursor = (cursor + 431) % COUNT;
            // Decodes the index into offsets of −13..13 on x and z and −8..8 on y. For example,
            // index 431 gives x = 431%27−13 = 13, y = (431/27)%17−8 = 7 and z = 431/459−13 = −13.
            scan.setWithOffset(camera,
                    index % WIDTH - WIDTH / 2,
                    (index / WIDTH) % HEIGHT - HEIGHT / 2,
                    /* the stride must stay co-prime with COUNT or the
                     * scan would never visit some blocks */
                    (index / (WIDTH * HEIGHT)) - WIDTH / 2);
            // The box corners lie outside the 13-block sphere, so they are skipped. Index 0, at
            // offset (−13, −8, −13), has a squared distance of 402 and is one of them.
            if (camera.distSqr(scan) > 169.0 || !level.hasChunkAt(scan)) continue;
            BlockState state = level.getBlockState(scan);
            // Air never sways, and neither does any block that holds fluid, such as a waterlogged
            // plant.
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            // Leafy blocks count as twigs, and only when bare branches are enabled.
            boolean twig = WinterCanopy.isLeafy(state);
            if (twig && !WinterEffectsConfig.runtime().bareBranches()) continue;
            if (!twig) {
                // Only crops and plants bend.
                PlantSnow.Kind plantKind = PlantSnow.kind(state);
                if (plantKind != PlantSnow.Kind.CROP && plantKind != PlantSnow.Kind.PLANT) continue;
            } else {
                // Thin out canopy twigs by a position hash.
                if (WinterPattern.hash(scan.getX(), scan.getZ(),
                        scan.getY() + 580) > 0.36) continue;
            }
            long id = scan.asLong();
            // Once MAX shoots are tracked, only cells already in the map are re-sampled. New cells
            // wait until pruning frees room.
            if (shoots.size() >= MAX && !shoots.containsKey(id)) continue;
            // Re-sampling a known cell rebuilds its quad, tint and pivot. immutable() is required
            // because scan is mutated on the next probe, while the Shoot keeps its position.
            Shoot shoot = sample(mc, scan.immutable(), state, twig);
            // A cell that no longer yields a shoot, for example after losing exposure, loses any
            // entry it had.
            if (shoot == null) shoots.remove(id);
            else shoots.put(id, shoot);
        }
    }

    /** Picks the first horizontally facing quad that passes the twig or
     * plant shape test, or returns null if none does or the block is not
     * eligible. */
    private static Shoot sample(Minecraft mc, BlockPos pos, BlockState state, boolean twig) {
        ClientLevel level = mc.level;
        // Block entities, excluded surfaces and cells outside the winter scope are rejected before
        // the model is fetched.
        if (state.hasBlockEntity()
                || WinterSurfaces.excluded(state)
                || WinterScope.at(level, pos, state) <= 0.0) return null;
        if (!WinterSurfaces.exposed(level, pos, 11)) return null;
        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
        var offset = state.getOffset(level, pos);
        // Fixed for each position. In render it offsets the sway sine so that neighbours move out
        // of step, and it also sets the turn, 0.49 + 0.075·phase.
        float phase = (float) (6.28 * WinterPattern.hash(
                pos.getX(), pos.getZ(), pos.getY()));
        // The random is seeded from state.getSeed(pos), so each re-sample of a position walks the
        // same quads. The null side asks for the quads that are not bound to a cull face.
        for (BakedQuad quad : model.getQuads(
                state, null, RandomSource.create(state.getSeed(pos)), data, null)) {
            if (twig) {
                // Twigs only bend the mod's own branch quads.
                ResourceLocation atlasTexture = quad.getSprite().contents().name();
                if (!(atlasTexture.getNamespace().equals("talritia")
                        && atlasTexture.getPath().startsWith("block/branches_"))) continue;
            }
            // Quads facing up or down are skipped; only quads with a horizontal facing can stand
            // upright.
            if (!quad.getDirection().getAxis().isHorizontal()) continue;
            int[] v = quad.getVertices();
            // Each corner takes stride ints: x, y and z as float bits at offsets 0 to 2, a packed
            // color at 3, and u and v at 4 and 5.
            int stride = v.length / 4;
            // The bounds start outside the block, so the first corner overwrites them. In the end
            // minX and minZ hold the minimum x and z, maxX and maxZ hold the maximum, and cx and
            // cz hold the corner average.
            float lift0 = 2, lift1 = -1, cx = 0, cz = 0, minX = 2, minZ = 2, maxX = -1, maxZ = -1;
            for (int corner = 0; corner < v.length; corner += stride) {
                float x = Float.intBitsToFloat(v[corner]);
                float y = Float.intBitsToFloat(v[corner + 1]);
                float z = Float.intBitsToFloat(v[corner + 2]);
                lift0 = Math.min(lift0, y);
                lift1 = Math.max(lift1, y);
                cx += x * 0.25f; cz += z * 0.25f;
                minX = Math.min(minX, x); minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x); maxZ = Math.max(maxZ, z);
            }
            // Plants must be a tall, upright quad running across the block
            // near its center.
            if (!twig
                    && (lift1 - lift0 < 0.38 || lift1 > 1.05 || lift0 < -0.14
                    || Math.hypot(maxX - minX, maxZ - minZ) < 0.67
                    || Math.abs(cx - 0.5) > 0.28 || Math.abs(cz - 0.5) > 0.28)) continue;
            // Twigs pivot on their joint, blades on the block floor.
            float[] pivot = twig ? WinterBoughs.joint(pos) : null;
            // A plant quad that reaches this point passed the shape test. For example, a diagonal
            // blade from (0.15, 0, 0.15) to (0.85, 1, 0.85) has height 1, span √(0.7²+0.7²) ≈ 0.99
            // and centroid (0.5, 0.5). A full edge quad at z = 0 fails, since |cz − 0.5| = 0.5. A
            // plant's pivot is the block center plus the model offset, at the quad's lowest y.
            // baseY keeps the lowest y without the offset, so render measures lift from the quad's
            // own floor. Twigs use the joint's y for both.
            return new Shoot(pos, state, quad,
                    twig ? pivot[0] : 0.5f + (float) offset.x,
                    twig ? pivot[1] : lift0 + (float) offset.y,
                    twig ? pivot[2] : 0.5f + (float) offset.z,
                    twig ? pivot[1] : lift0,
                    twig ? 0.66f : 0.73f,
                    twig ? 0.84f : 0.98f,
                    0.49f + 0.075f * phase, quad.isTinted()
                            ? mc.getBlockColors().getColor(state, level, pos,
                                    quad.getTintIndex())
                            : 0xFFFFFF, phase, twig);
        }
        // No quad qualified, so tick removes any entry for this cell.
        return null;
    }

    /**
     * Draws all shoots in one batch at the after-entities stage, as camera-relative vertices in
     * the cutout no-cull entity type over the block atlas. Cutout keeps the holes in alpha-tested
     * plant textures, and no-cull makes both sides of each quad visible.
     */
    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || shoots.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Matrix4f pose = event.getPoseStack().last().pose();
        Vec3 camera = event.getCamera().getPosition();
        RenderType type = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);
        MultiBufferSource.BufferSource source = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = source.getBuffer(type);
        // Adding the partial tick makes the sway move between ticks as well. The sine below
        // repeats every 2π/0.17 ≈ 37 ticks.
        double time = minecraft.level.getGameTime()
                + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (Shoot shoot : shoots.values()) {
            BlockPos pos = shoot.pos;
            double distance = Math.sqrt(pos.distToCenterSqr(camera));
            // Shoots beyond 13 blocks stay tracked but are not drawn.
            if (distance >= 13) continue;
            // Shrink shoots away over the last three blocks of range.
            float blend = (float) WinterAir.smooth((13 - distance) / 3);
            double sway = Math.sin(time * 0.17 + shoot.phase);
            // bend is min(1.95, 0.2/speed)·(0.8 + 0.2·sway) and is later multiplied by flow.x and
            // flow.z. Above a wind speed of about 0.103, the sideways shift per block of lift is
            // therefore 0.12 to 0.2 whatever the speed. Below that, it shrinks with 1.95·speed,
            // and twigs take 62% of it.
            float lean = (float) (flow.bend(sway)
                    * (shoot.twig ? 0.62 : 1.0));
            // (ax, az) rotates a corner's horizontal offset by turn radians and scales it by
            // width·blend, so the copy is turned and narrowed relative to the model quad.
            float ax = (float) Math.cos(shoot.turn) * shoot.width * blend;
            float az = (float) Math.sin(shoot.turn) * shoot.width * blend;
            // The pivot is computed relative to the camera in doubles before narrowing to float,
            // to match the camera-relative pose and keep precision far from the world origin.
            float ox = (float) (pos.getX() - camera.x + shoot.ox);
            float oy = (float) (pos.getY() - camera.y + shoot.oy);
            float oz = (float) (pos.getZ() - camera.z + shoot.oz);
            // One light value, sampled at the block, is used for all four corners.
            int light = LevelRenderer.getLightColor(minecraft.level, pos);
            int[] v = shoot.quad.getVertices();
            int stride = v.length / 4;
            for (int corner = 0; corner < v.length; corner += stride) {
                // Plant corners are centered on the block middle and twig corners on their joint,
                // before rotation.
                float x = Float.intBitsToFloat(v[corner]) - (shoot.twig ? shoot.ox : 0.5f);
                float z = Float.intBitsToFloat(v[corner + 2]) - (shoot.twig ? shoot.oz : 0.5f);
                // A corner at baseY gets zero lift and therefore zero bend, so the base stays put
                // while higher corners shift farther downwind.
                float lift = (Float.intBitsToFloat(v[corner + 1]) - shoot.baseY)
                        * shoot.height * blend;
                float bend = lift * lean;
                // The tint is forced opaque, and the normal points straight up for every corner,
                // whatever the quad's facing.
                consumer.addVertex(pose,
                                ox + (x * ax - z * az + (float) flow.x()  * bend),
                                oy + lift,
                                oz + (z * ax + x * az + (float) flow.z() * bend))
                        .setColor(shoot.tint | 0xFF000000)
                        .setUv(Float.intBitsToFloat(v[corner + 4]),
                                Float.intBitsToFloat(v[corner + 5]))
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(0, 1, 0);
            }
        }
        // Flushes only this render type, so the shoots are submitted within this stage.
        source.endBatch(type);
    }

    private WindPlants() {}
}
