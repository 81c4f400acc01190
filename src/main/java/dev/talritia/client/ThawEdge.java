/*
 * Builds partial snow overlays on top of exposed natural full blocks where melting cover ends. key
 * decides whether a block gets an overlay and packs intensity, downhill octant and variant into an
 * int. mesh bakes that key into merged top quads, cached until clear runs. Edges come from a
 * hearth's partly melted surface, or in regional landscapes from blocks whose pattern field lies
 * within 0.105 of the cover level.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Partial snow patches drawn on top of exposed natural blocks where snow cover ends. Each key packs
 * the patch's coverage level, downhill direction and variant; meshes are cached per key.
 */
final class ThawEdge {
    /**
     * A cached mesh keeps the sprite it was first baked with until clear empties the map.
     */
    private static final ConcurrentHashMap<Integer, List<BakedQuad>> MESH = new ConcurrentHashMap<>();

    private ThawEdge() {
    }

    static void clear() {
        MESH.clear();
    }

    static int key(BlockAndTintGetter level, BlockPos pos, BlockState state, double winter) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        // A key of 0 means no edge; every packed key below is nonzero because intensity is at
        // least 1.
        if (!settings.snowCover() || settings.coverage() <= 0.0D || winter <= 0.0D) {
            return 0;
        }
        // Full winter disables the regional front and leaves only hearth edges.
        boolean regional = settings.landscape().regional() && winter < 1.0D;
        // Outside a partial regional front, only blocks near a hearth can have a thaw edge.
        if (!regional && !Hearth.near(pos.getX(), pos.getZ())) {
            return 0;
        }

        if (!WinterSurfaces.natural(state) || state.is(Blocks.SNOW_BLOCK) || state.hasBlockEntity()
                || !state.isCollisionShapeFullBlock(level, pos) || !level.getBlockState(pos.above()).isAir()) {
            return 0;
        }

        int x = pos.getX();
        int z = pos.getZ();
        double cover = winter * settings.coverage();
        double field = WinterPattern.field(x, z, 5, 13);
        double exposure = cover - field;
        double support;
        double downX;
        double downZ;
        // Partially melted hearth surroundings take their slope from the hearth's surface; otherwise a
        // regional front near the cover threshold takes it from the pattern field.
        if (Hearth.surface(pos) > 0.055D && Hearth.surface(pos) < 0.94D && exposure > 0.0D) {
            support = 1.0D - Hearth.surface(pos);
            // Each axis subtracts the far neighbour from the near one, so the vector points toward
            // lower hearth surface.
            downX = Hearth.surface(pos.west()) - Hearth.surface(pos.east());
            downZ = Hearth.surface(pos.north()) - Hearth.surface(pos.south());
        } else {
            if (!regional || Hearth.surface(pos) > 0.055D || Math.abs(exposure) >= 0.105D) {
                return 0;
            }
            // Within the allowed exposure this is 0.5 plus 4.3 times exposure, faded out when
            // cover is within 0.1 of 0 or 1. The last term brings support back up as cover nears
            // 1. Exposure 0.05 at cover 0.5 gives 0.715.
            support = Math.clamp(0.5D + exposure * 4.3D, 0.0D, 1.0D)
                    * Math.min(1.0D, cover * 10.0D) * Math.min(1.0D, (1.0D - cover) * 10.0D)
                    + Math.max(0.0D, cover * 10.0D - 9.0D);
            downX = WinterPattern.field(x - 1, z, 5, 13) - WinterPattern.field(x + 1, z, 5, 13);
            downZ = WinterPattern.field(x, z - 1, 5, 13) - WinterPattern.field(x, z + 1, 5, 13);
        }
        if (!WinterSurfaces.exposed(level, pos, 12)) {
            return 0;
        }

        int intensity = (int) Math.round(support * 8.0D);
        // A rounded 0 or 8 would mean bare or fully covered, so only 1-7 make a partial patch;
        // 0.715 rounds to 6.
        if (intensity <= 0 || intensity >= 8) {
            return 0;
        }
        // Snaps the direction to the nearest of eight 45-degree steps; & 7 wraps negative steps,
        // so -1 becomes 7.
        int azimuth = (int) Math.round(Math.atan2(downZ, downX) * 4.0D / Math.PI) & 7;
        int variant = (int) (WinterPattern.hash(x, z, 829) * 4.0D);
        // Bits 0-2 hold intensity, bits 3-5 the octant, and bit 6 up the variant: intensity 6,
        // octant 2 and variant 1 pack to 86.
        return intensity | azimuth << 3 | variant << 6;
    }

    static List<BakedQuad> mesh(int key, TextureAtlasSprite sprite) {
        return MESH.computeIfAbsent(key, generated -> bake(generated, sprite));
    }

    /**
     * Deterministic 8x8 mask: a ramp along the packed direction, shifted by the packed intensity and
     * roughened by a hashed scatter.
     */
    static boolean covered(int flags, int xIndex, int zIndex) {
        int azimuth = (flags >> 3) & 7;
        double angle = azimuth * Math.PI / 4.0D;
        // Projects the cell centre onto the packed direction, reaching about 0.56 on a diagonal,
        // so cells on the downhill side are covered first.
        double directional = 0.91D * (((xIndex - 3.5D) * Math.cos(angle)
                + (zIndex - 3.5D) * Math.sin(angle)) / 8.0D);
        double scatter = 0.45D * (WinterPattern.hash(xIndex, zIndex, 901 + (flags >> 6)) - 0.5D);
        // Intensity shifts the threshold by 0.125 per level around 4: level 6 adds 0.25, and level
        // 1 subtracts 0.375.
        return 0.125D * ((flags & 7) - 4) + directional + scatter > 0.0D;
    }

    private static List<BakedQuad> bake(int flags, TextureAtlasSprite sprite) {
        List<BakedQuad> quads = new ArrayList<>();
        for (int zIndex = 0; zIndex < 8; zIndex++) {
            // There is no increment here: both branches advance xIndex, either past one uncovered
            // cell or past a whole covered run.
            for (int xIndex = 0; xIndex < 8;) {
                if (!covered(flags, xIndex, zIndex)) {
                    xIndex++;
                    continue;
                }
                float minX = xIndex / 8.0F;
                while (xIndex < 8 && covered(flags, xIndex, zIndex)) {
                    xIndex++;
                }
                float maxX = xIndex / 8.0F;
                float maxZ = (zIndex + 1) / 8.0F;
                float minZ = zIndex / 8.0F;
                // The quad sits 0.002 above the block's top face so it does not share that plane.
                BakedQuad quad = WinterBakedModel.quad(sprite, new float[][]{
                        {minX, 1.002F, maxZ}, {maxX, 1.002F, maxZ},
                        {maxX, 1.002F, minZ}, {minX, 1.002F, minZ}
                }, Direction.UP, false);
                // Map UVs from each vertex's position so a merged strip shows its own part of the texture.
                int[] vertices = quad.getVertices();
                // Each of the four vertices spans 8 ints: offset 0 is x, offset 2 is z, and
                // offsets 4-5 hold the UV pair, so U follows x and V follows z.
                for (int index = 0; index < 32; index += 8) {
                    vertices[index + 4] = Float.floatToRawIntBits(sprite.getU(Float.intBitsToFloat(vertices[index])));
                    vertices[index + 5] = Float.floatToRawIntBits(
                            sprite.getV(Float.intBitsToFloat(vertices[index + 2])));
                }
                quads.add(quad);
            }
        }
        return List.copyOf(quads);
    }
}
