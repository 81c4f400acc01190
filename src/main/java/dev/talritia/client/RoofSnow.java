/*
 * Puts snow on roof blocks from a set of mod namespaces. matches picks the blocks by namespace and
 * path. exposed decides whether a roof position passes the WinterSurfaces exposure test, judging
 * the lower half of a two-block steep roof by its upper half. coat rewrites a roof's baked quads:
 * faces that point up become snow overlays, and sloped faces of limited height are cut so only
 * their upper strip is snowed. rise supplies each quad's normal from its vertex data.
 */
package dev.talritia.client;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Snow for roof blocks from the mcwroofs namespaces: exposure checks and per-quad snow overlays. */
final class RoofSnow
{
    static boolean matches(BlockState state)
    {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && matches(id);
    }

    /**
     * mcwroofs:oak_roof or mcw_x:roof qualify; the namespace test also applies, so a vanilla block
     * ending in _roof does not.
     */
    static boolean matches(ResourceLocation id)
    {
        String namespace = id.getNamespace(), path = id.getPath();
        return (namespace.equals("mcwroofs") || namespace.startsWith("mcwroofs_") || namespace.startsWith("mcw_"))
            && (path.endsWith("_roof") || path.equals("roof"));
    }

    static boolean exposed(BlockAndTintGetter level, BlockPos lower, BlockState state)
    {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // When the block above is the matching upper part facing the same way, exposure is judged
        // at the upper block, and an excluded upper block keeps the lower one bare.
        if (path.endsWith("_steep_roof") && !path.endsWith("_upper_steep_roof"))
        {
            BlockState above = level.getBlockState(lower.above());
            DirectionProperty facing = BlockStateProperties.HORIZONTAL_FACING;
            if (matches(above) && BuiltInRegistries.BLOCK.getKey(above.getBlock()).getPath().endsWith("_upper_steep_roof")
                && state.hasProperty(facing) && above.hasProperty(facing) && state.getValue(facing) == above.getValue(facing))
                return !WinterSurfaces.excluded(above) && WinterSurfaces.exposed(level, lower.above(), 12);
        }
        // All other roofs, including a lower steep part without a matching upper part, are tested
        // in place.
        return WinterSurfaces.exposed(level, lower, 12);
    }

    /**
     * Returns the y part of the quad's unit normal, from the cross product of the edges from
     * vertex 0 to vertices 1 and 3; a level face gives ±1 and a vertical face 0.
     */
    static float rise(BakedQuad quad)
    {
        int[] vertices = quad.getVertices();
        // Each vertex takes a quarter of the int array, and its first three ints are x, y and z
        // stored as float bits.
        int stride = vertices.length / 4;
        float x0 = coord(vertices, 0), y0 = coord(vertices, 1), z0 = coord(vertices, 2);
        float e1x = coord(vertices, stride) - x0, e1y = coord(vertices, stride + 1) - y0, e1z = coord(vertices, stride + 2) - z0;
        float e2x = coord(vertices, 3 * stride) - x0, e2y = coord(vertices, 3 * stride + 1) - y0, e2z = coord(vertices, 3 * stride + 2) - z0;
        float x = e1y * e2z - e1z * e2y, y = e1z * e2x - e1x * e2z, z = e1x * e2y - e1y * e2x;
        float length = x * x + y * y + z * z;
        // A quad with near-zero area gives 0, which coat leaves unchanged.
        return length > 0.00000000000001F ? y / (float)Math.sqrt(length) : 0.0F;
    }

    private static float coord(int[] vertices, int index)
    {
        return Float.intBitsToFloat(vertices[index]);
    }

    /** Upward faces become the snow overlay. Sloped faces within the normal band and height range are split
     * along a line just below their top edge, and the upper strip gets snow; other faces stay unchanged. */
    static List<BakedQuad> coat(BakedQuad quad)
    {
        float normalY = rise(quad);
        // Faces whose normal points up past 0.4 are replaced entirely by the snow overlay.
        if (normalY > 0.4F) return List.of(WinterBakedModel.snowy(quad, 0, 0));
        if (normalY < -0.32F && normalY > -0.76F)
        {
            int[] source = quad.getVertices();
            int stride = source.length / 4;
            float high = Float.NEGATIVE_INFINITY, low = Float.POSITIVE_INFINITY;
            for (int corner = 0; corner < 4; corner++)
            {
                float y = coord(source, corner * stride + 1); high = Math.max(high, y); low = Math.min(low, y);
            }
            // Only faces whose height span lies between 0.115 and 0.215 of a block are split, e.g.
            // a rise of 3/16; others are returned as they are.
            if (high - low < 0.115F || high - low > 0.215F) return List.of(quad);
            int[] covered = source.clone(), bare = source.clone();
            // The snowy strip is the top 0.103125 of the face: with low 0 and high 0.1875, crest
            // is 0.084375.
            float crest = high - 0.103125F;
            for (int corner = 0; corner < 4; corner++)
            {
                int first = corner * stride;
                float y = coord(source, first + 1);
                // Every corner must sit on the top or bottom edge; a face with a corner in between
                // is not split.
                if (Math.min(high - y, y - low) > 0.0001F) return List.of(quad);
                int next = (corner + 1) % 4 * stride;
                // Uses the next corner if its height differs, else the previous one, so each
                // corner slides along a sloped edge; if both neighbours are level with it the face
                // is left alone.
                if (Math.abs(coord(source, next + 1) - y) < 0.0001F) next = (corner + 3) % 4 * stride;
                if (Math.abs(coord(source, next + 1) - y) < 0.0001F) return List.of(quad);
                // With low 0 and high 0.1875, a bottom corner moves 0.084375 / 0.1875 = 0.45 of
                // the way toward its top neighbour.
                float t = (crest - y) / (coord(source, next + 1) - y);
                // Bottom corners move up in the covered copy and top corners move down in the bare
                // copy, so covered becomes the strip above the line and bare the part below it.
                int[] destination = y < crest ? covered : bare;
                // Move this corner onto the split line, interpolating position and UV but not colour.
                for (int field = 0; field < 6; field++) if (field != 3)
                {
                    float from = coord(source, first + field);
                    destination[first + field] = Float.floatToRawIntBits(
                        from + t * (coord(source, next + field) - from));
                }
            }
            // The bare lower part keeps its original look and the upper strip becomes the snow
            // overlay.
            return List.of(copy(quad, bare), WinterBakedModel.snowy(copy(quad, covered), 0, 0));
        }
        return List.of(quad);
    }

    /**
     * Keeps tint, face direction, sprite, shading and ambient occlusion from the source; only the
     * vertex data changes.
     */
    private static BakedQuad copy(BakedQuad source, int[] vertices)
    {
        return new BakedQuad(vertices, source.getTintIndex(), source.getDirection(), source.getSprite(),
            source.isShade(), source.hasAmbientOcclusion());
    }

    private RoofSnow() {}
}
