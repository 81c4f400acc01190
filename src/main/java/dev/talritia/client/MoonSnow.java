/*
 * Keeps a cache of moonlit snow patches for the 35x35 block columns around the camera and draws
 * them as translucent quads. tick refreshes 75 cells per call in a co-prime stride, storing each
 * column's surface height, a block-light fade and hashed sparkle values, or null where no usable
 * surface exists. draw walks the whole array every frame, keeps patches within 16 blocks at or
 * below the camera, and emits a silver top quad plus, for some patches, a twinkling sparkle quad.
 * The populated flag ties the two: draw does nothing until tick has run under moonlight, and clear
 * empties the array only when it holds data.
 */
package dev.talritia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.talritia.config.WinterEffectsConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Moonlit snow: on a moonlit night a soft silver patch is drawn on the surface blocks around the camera,
 * fading out near block light.
 *
 * <p>A persistent 35x35 neighborhood around the camera: each block resolves its surface and brightness
 * once, so the per-frame draw is a plain walk over cached entries. The scan refreshes a handful of cells
 * per tick, rotating around the camera, so the whole field is revisited in about a second.
 */
final class MoonSnow {

    private MoonSnow() {}

    private static final int WIDTH = 35;
    private static final int RADIUS = WIDTH / 2;
    private static final int CELLS = WIDTH * WIDTH;
    /** Field entries refreshed per tick: a full map rolls over in about a second (113 co-prime with 1225). */
    private static final int PER_TICK = 75;

    /**
     * x and z are the block column and y its surface height; fleck, dx and dz come from per-block
     * hashes, dx and dz placing the sparkle within the block.
     */
    private record Patch(int x, int z, double y, float brightness, float fleck, float dx, float dz) {}

    /**
     * Indexed by cell; a cell only ever holds a column whose x and z are congruent to the cell's
     * column and row modulo 35.
     */
    private static final Patch[] patches = new Patch[CELLS];
    private static int cursor;
    private static boolean populated;

    static void clear() {
        if (populated) {
            Arrays.fill(patches, null);
        }
        populated = false;
        cursor = 0;
    }

    static void tick(ClientLevel level, WinterNight.Light light) {
        if (light.moon() < 0.01 || !WinterEffectsConfig.runtime().night().moonSnow()) {
            // No moonlight or effect off: drop the field; only a populated field pays for the fill.
            clear();
            return;
        }
        populated = true;
        BlockPos camera = Minecraft.getInstance().gameRenderer.getMainCamera().getBlockPosition();
        int originX = camera.getX() - RADIUS;
        int originZ = camera.getZ() - RADIUS;
        // Cells are mapped onto world columns modulo the grid width, so the field follows the camera.
        for (int step = 0; step < PER_TICK; step++) {
            // 75 steps of 113 per call cover all 1225 cells in about 16.3 calls.
            cursor = (cursor + 113) % CELLS;
            // Picks the one x in originX..originX+34 congruent to cursor % 35: with originX -10
            // and cell column 3, floorMod(13, 35) = 13 gives x = 3. A column keeps its cell as the
            // camera moves; only cells that wrap to a new column see a changed x or z.
            int x = originX + Math.floorMod(cursor % WIDTH - originX, WIDTH);
            int z = originZ + Math.floorMod(cursor / WIDTH - originZ, WIDTH);
            double surface = WinterParticles.surface(level, x + 0.5, z + 0.5, false);
            Patch existing = patches[cursor];
            // Cells with a non-finite surface, or one more than 17 blocks above or below the
            // camera, are emptied.
            if (!Double.isFinite(surface) || Math.abs(camera.getY() - surface) > RADIUS) {
                patches[cursor] = null;
                continue;
            }
            // Block light washes the patch out.
            BlockPos lit = BlockPos.containing(x, surface + 0.065, z);
            // The smooth input runs from 0 at block light 4 to 1 at block light 13, so those two
            // levels bound the fade.
            float brightness = (float) (1.0
                    - WinterAir.smooth((level.getBrightness(LightLayer.BLOCK, lit) - 4) / 9.0));
            // An unchanged entry is kept as is, so hashes are computed only when a cell's column,
            // height or light changes.
            if (existing != null && existing.x == x && existing.z == z && existing.y == surface
                    && existing.brightness == brightness) {
                continue;
            }
            // Per-block hashes pick the brightness variation, sparkle chance and sparkle offset.
            double chance = WinterPattern.hash(x, z, 829);
            // If the hash lies in 0..1, the offset lies in 0.08..0.86, so a 0.0625 sparkle ends by
            // 0.9225, inside the block.
            float dx = (float) (0.08 + 0.78 * WinterPattern.hash(x, z, 734));
            float dz = (float) (0.08 + 0.78 * WinterPattern.hash(x, z, 852));
            patches[cursor] = new Patch(x, z, surface, brightness, (float) chance, dx, dz);
        }
    }

    static void draw(VertexConsumer buffer, Matrix4f matrix, Vec3 camera, float moon, long gameTime) {
        // Draws nothing until tick has filled the field under moonlight, or when the moon is too
        // faint.
        if (!populated || moon <= 0.01) {
            return;
        }
        for (Patch patch : patches) {
            if (patch == null || patch.brightness < 0.01) {
                continue;
            }
            // cx and cz locate the block's minimum corner; the distance test below adds 0.5 to
            // measure from the block centre horizontally.
            float cx = (float) (patch.x - camera.x);
            float cz = (float) (patch.z - camera.z);
            // Lifted slightly above the surface to avoid z-fighting.
            float cy = (float) (patch.y - camera.y + 0.002);
            // Within 16 blocks, and not above the camera.
            double reach2 = (cx + 0.5) * (cx + 0.5) + (cz + 0.5) * (cz + 0.5) + cy * cy;
            if (reach2 >= 256.0 || cy > 0.01) {
                continue;
            }
            // Fade out toward the edge of the range.
            float alpha = (float) (moon * patch.brightness * WinterAir.smooth((256 - reach2) / 174.0));
            if (alpha < 0.02) {
                continue;
            }
            // Cool silver wash over the whole block top.
            quad(buffer, matrix, cx, cy, cz, 1.0f, 1.0f,
                    0.57f, 0.75f, 1.0f, alpha * (0.099f + 0.018f * patch.fleck));
            // About a quarter of the patches carry a small sparkle.
            if (patch.fleck < 0.24) {
                // The sparkle shows only near each crest of a slow sine.
                float twinkle = (float) WinterAir.smooth(
                        (Math.sin(gameTime * 0.044 + patch.fleck * 134.0f) - 0.51) * 2.1);
                if (twinkle > 0.02) {
                    quad(buffer, matrix, cx + patch.dx, cy + 0.0005f, cz + patch.dz,
                            0.0625f, 0.0625f, 0.81f, 0.93f, 1.0f, 0.4f * alpha * twinkle);
                }
            }
        }
    }

    /** One horizontal quad from corner (x, y, z), size along x by depth along z, in one flat color. */
    private static void quad(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z,
                             float size, float depth, float red, float green, float blue, float alpha) {
        // Corners go round the rectangle in order; LIGHT disables culling, so the quad shows from
        // either side.
        buffer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
        buffer.addVertex(matrix, x, y, z + depth).setColor(red, green, blue, alpha);
        buffer.addVertex(matrix, x + size, y, z + depth).setColor(red, green, blue, alpha);
        buffer.addVertex(matrix, x + size, y, z).setColor(red, green, blue, alpha);
    }
}
