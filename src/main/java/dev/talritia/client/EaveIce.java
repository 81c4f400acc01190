/*
 * Decorates block eaves with hanging ice needles. Sixty-four spike patterns are rolled once from a
 * fixed seed, so they are identical on every run. variant hashes a position to a pattern index,
 * and cluster shifts that index per horizontal face. append reads each needle's underside height
 * from the block's boxes and then fetches or bakes its quads. Baked quads are cached per instance
 * in a concurrent map keyed by spike, face and height, so each combination is baked once.
 */
package dev.talritia.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Needles of ice hanging from a block's eaves, baked as quads from a fixed set
 * of pre-rolled spike patterns and cached per spike, face and underside height.
 */
final class EaveIce {
    /** Number of pre-rolled spike patterns. */
    private static final int CLUSTERS = 64;

    /** Block edge in sixteenths. */
    private static final int N = 16;

    /** One needle: where its column starts on the face, its length, how many
     *  sixteenths the column takes up, and a variation that shapes its taper and
     *  picks the texture cell drawn on it. */
    record Spike(int start, int length, int width, int variation) {
        /**
         * Left coordinate of the layer of the given width; narrower layers may
         * shift by one sixteenth depending on the variation.
         */
        int leftAt(int position) {
            // The full-width layer sits at start. A width-3 spike centres its one-wide tip by
            // shifting one sixteenth. Other narrower layers shift by the variation's low bit. For
            // example, start 6, width 3, variation 1 puts the layers at 6, 7 and 7.
            if (position == width) return start;
            return start + (position == 1 && width == 3 ? 1 : variation & 1);
        }

        /**
         * World position of the needle's tip when it hangs on {@code side} of the
         * block at {@code pos} from the given underside height in sixteenths.
         */
        Vec3 tip(BlockPos pos, Direction side, int underside) {
            // The tip is centred on the one-wide layer. The 0.53125 offset (17/32) reaches the
            // middle of the first sixteenth outside the face, matching where bake puts that layer.
            double flat = (leftAt(1) + 0.5D) / N;
            double x = side.getAxis() == Direction.Axis.X ? 0.5D + side.getStepX() * 0.53125D : flat;
            double z = side.getAxis() == Direction.Axis.Z ? 0.5D + side.getStepZ() * 0.53125D : flat;
            // The height is the bottom of the one-wide layer, whose drop in bake equals the full
            // length.
            return new Vec3(pos.getX() + x, pos.getY() + (underside - length) / (double) N, pos.getZ() + z);
        }

        /** Where the column sits along its block face, in block units. */
        float along() {
            // For example, start 6 and width 3 give 7.5/16. This is the point whose underside
            // append samples.
            return (start + width * 0.5F) / N;
        }
    }

    private static final List<List<Spike>> PATTERNS = patterns();

    /** Pattern index for the block at {@code pos}, stable per position. */
    static int variant(BlockPos pos) {
        // The height is folded into the hash's third argument, so stacked blocks in one column can
        // get different patterns.
        return (int) (WinterPattern.hash(pos.getX(), pos.getZ(), 127 + 37 * pos.getY()) * CLUSTERS);
    }

    /** The spike pattern for {@code index} on {@code side}. Each facing is offset
     *  into the pattern list, so different faces of one block do not grow the
     *  same cluster. */
    static List<Spike> cluster(int index, Direction side) {
        // Horizontal faces give 2D values 0 to 3, and each step adds 17 before the sum wraps by
        // the pattern count. For example, index 60 on the face with value 1 picks pattern 77 % 64
        // = 13.
        return PATTERNS.get((index + 17 * side.get2DDataValue()) % PATTERNS.size());
    }

    /**
     * Rolls {@link #CLUSTERS} patterns from a fixed seed: one main spike, then up
     * to three shorter ones placed alternately to its left and right while they
     * fit inside the face.
     */
    private static List<List<Spike>> patterns() {
        ArrayList<List<Spike>> all = new ArrayList<>();
        Random random = new Random(81923L);
        for (int p = 0; p < CLUSTERS; p++) {
            ArrayList<Spike> spikes = new ArrayList<>(4);
            // The main spike is 5 to 12 long and widens to three sixteenths from length 8. It
            // starts at 4 to 9, so its right edge is at most 12.
            int len = 5 + random.nextInt(8);
            int w = len >= 8 ? 3 : 2;
            int lo = 4 + random.nextInt(6);
            int hi = lo + w;
            spikes.add(new Spike(lo, len, w, random.nextInt(4)));
            boolean left = random.nextBoolean();
            int roll = random.nextInt(10);
            // Out of ten rolls, 2 give no extra spike, 4 give one, 3 give two and 1 gives three.
            // The loop can still stop early when a spike does not fit.
            int extra = roll < 2 ? 0 : roll < 6 ? 1 : roll < 9 ? 2 : 3;
            for (int k = 0; k < extra; k++) {
                // The bound is at least 3 because len is at least 5, and the result is at most
                // len-1, so every side spike is shorter than the main one.
                int sLen = 2 + random.nextInt(Math.min(6, len - 2));
                int sWidth = sLen <= 3 ? 1 : 2;
                int gap = 1 + random.nextInt(2);
                // If the chosen side lacks room, the other side is tried. When neither fits, the
                // range check below ends this pattern's extras.
                if (left && lo < 1 + gap + sWidth) left = false;
                if (!left && hi + gap + sWidth > 15) left = true;
                int sStart = left ? lo - gap - sWidth : hi + gap;
                // Columns stay within sixteenths 1 to 15, leaving a one-sixteenth margin at each
                // face edge.
                if (sStart < 1 || sStart + sWidth > 15) break;
                spikes.add(new Spike(sStart, sLen, sWidth, random.nextInt(4)));
                // lo and hi widen the occupied span, so the next spike on the same side is placed
                // beyond this one.
                if (left) lo = sStart;
                else hi = sStart + sWidth;
                left = !left;
            }
            all.add(List.copyOf(spikes));
        }
        return List.copyOf(all);
    }

    /** Cache key for a baked needle: the spike, the face it hangs on and its underside height. */
    private record Key(Spike spike, Direction side, int base) {
    }

    /**
     * Only computeIfAbsent writes here and nothing removes entries. The map grows with each
     * distinct spike, face and underside height seen.
     */
    private final ConcurrentHashMap<Key, List<BakedQuad>> meshes = new ConcurrentHashMap<>();
    private final TextureAtlasSprite ice;

    EaveIce(TextureAtlasSprite ice) {
        this.ice = ice;
    }

    /**
     * Appends the needles for every horizontal face set in {@code faces}.
     * {@code boxes} gives the block's shape, from which each needle's underside
     * is read; needles with no shape above them are skipped.
     */
    void append(List<BakedQuad> quads, int faces, int index, List<AABB> boxes) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if ((faces & WinterSurfaces.faceBit(side)) == 0) continue;
            for (Spike spike : cluster(index, side)) {
                // A negative base means no box covers the column's point next to that face, so
                // that needle is skipped.
                int base = underside(boxes, side, spike.along());
                if (base >= 0) quads.addAll(meshes.computeIfAbsent(new Key(spike, side, base), this::bake));
            }
        }
    }

    /** The lowest bottom, in sixteenths, of the boxes at {@code along} next to
     *  {@code side}'s edge; 0 when there are no boxes, -1 when none covers that
     *  point. */
    static int underside(List<AABB> boxes, Direction side, float along) {
        if (boxes.isEmpty()) return 0;
        // The 0.499 offset samples just inside the block's edge on that side, at 0.001 or 0.999.
        // The maximum bounds are exclusive.
        double x = side.getAxis() == Direction.Axis.X ? 0.5D + 0.499D * side.getStepX() : along;
        double z = side.getAxis() == Direction.Axis.Z ? 0.5D + 0.499D * side.getStepZ() : along;
        double top = Double.POSITIVE_INFINITY;
        for (AABB box : boxes) {
            if (x >= box.minX && x < box.maxX && z >= box.minZ && z < box.maxZ) {
                top = Math.min(top, box.minY);
            }
        }
        // For example, a top slab's single box with minY 0.5 gives 8. An empty box list returns 0
        // before any sampling.
        return Double.isFinite(top) ? (int) Math.round(top * N) : -1;
    }

    /**
     * Bakes one needle as stacked boxes, widest at the top, each narrower layer
     * hanging below the previous one; the variation sets the layer lengths.
     */
    private List<BakedQuad> bake(Key key) {
        Spike spike = key.spike();
        ArrayList<BakedQuad> quads = new ArrayList<>(1 + spike.width() * 5);
        // The widest layer starts one sixteenth above the underside, so it overlaps the block
        // instead of floating below it.
        int top = key.base() + 1;
        for (int width = spike.width(); width > 0; width--) {
            int base = key.base();
            // Every drop is measured from the underside, not from the layer above. For length 10
            // and variation 2, the drops are 1, 6 (10*6/10) and 10, so the layers span
            // base+1..base-1, base-1..base-6 and base-6..base-10.
            int drop = switch (width) {
                case 3 -> 1 + (spike.variation() & 1);
                case 2 -> spike.length() * (5 + (spike.variation() >> 1)) / 10;
                default -> spike.length();
            };
            int bottom = base - drop;
            int leftAt = spike.leftAt(width);
            // coordinate across the face: the column sits just outside the block on that side
            int sideEdge = switch (key.side()) {
                // Narrower layers hug the face and the widest layer reaches one sixteenth into the
                // block. On the south side, width 3 spans 15 to 18, while widths 2 and 1 start at
                // 16.
                case SOUTH, EAST -> width == 3 ? N - 1 : N;
                default -> width == 1 ? -1 : -2;
            };
            int x0 = key.side().getAxis() == Direction.Axis.X ? sideEdge : leftAt;
            int z0 = key.side().getAxis() == Direction.Axis.Z ? sideEdge : leftAt;
            float fx0 = x0 / (float) N;
            float fx1 = (x0 + width) / (float) N;
            float fz0 = z0 / (float) N;
            float fz1 = (z0 + width) / (float) N;
            float fTop = top / (float) N;
            float fBottom = bottom / (float) N;
            // V counts sixteenths down from the top of the widest layer, so the texture runs
            // continuously down the stacked layers.
            int vTop = key.base() + 1 - top;
            int vBottom = key.base() + 1 - bottom;
            // Each narrower layer lies within the footprint of the layer above, so only the widest
            // layer's top can be seen.
            if (width == spike.width()) {
                quads.add(face(key, Direction.UP, new float[][]{
                        {fx0, fTop, fz1}, {fx1, fTop, fz1}, {fx1, fTop, fz0}, {fx0, fTop, fz0}
                }, width, 0, width));
            }
            quads.add(face(key, Direction.NORTH, new float[][]{
                    {fx1, fBottom, fz0}, {fx0, fBottom, fz0}, {fx0, fTop, fz0}, {fx1, fTop, fz0}
            }, width, vTop, vBottom));
            quads.add(face(key, Direction.SOUTH, new float[][]{
                    {fx0, fBottom, fz1}, {fx1, fBottom, fz1}, {fx1, fTop, fz1}, {fx0, fTop, fz1}
            }, width, vTop, vBottom));
            quads.add(face(key, Direction.EAST, new float[][]{
                    {fx1, fBottom, fz1}, {fx1, fBottom, fz0}, {fx1, fTop, fz0}, {fx1, fTop, fz1}
            }, width, vTop, vBottom));
            quads.add(face(key, Direction.WEST, new float[][]{
                    {fx0, fBottom, fz0}, {fx0, fBottom, fz1}, {fx0, fTop, fz1}, {fx0, fTop, fz0}
            }, width, vTop, vBottom));
            quads.add(face(key, Direction.DOWN, new float[][]{
                    {fx0, fBottom, fz0}, {fx1, fBottom, fz0}, {fx1, fBottom, fz1}, {fx0, fBottom, fz1}
            }, width, N - width, N));
            top = bottom;
        }
        return List.copyOf(quads);
    }

    /** Bakes one face, mapped to a texture cell of the ice sprite chosen by the
     *  spike's variation and the face direction. */
    private BakedQuad face(Key key, Direction facing, float[][] corners, int width, int v0, int v1) {
        int[] data = WinterBakedModel.quad(ice, corners, facing).getVertices();
        // Addition binds before the mask, so shade is (variation + ordinal) & 3, picking column 0,
        // 4, 8 or 12 of the sprite. Even shades move one-wide layers over by 3.
        int shade = key.spike().variation() + facing.ordinal() & 3;
        int cell = shade * 4 + (width == 1 && (shade & 1) == 0 ? 3 : 0);
        for (int corner = 0; corner < 4; corner++) {
            // The 0.01 insets keep every sample inside the chosen cell so neighbouring cells do
            // not bleed in.
            float u = corner == 0 || corner == 3 ? cell + 0.01F : cell + width - 0.01F;
            float v = corner < 2 ? v1 - 0.01F : v0 + 0.01F;
            // Each vertex takes eight ints. Indices 4 and 5 hold the UV floats and index 6 holds
            // the packed lightmap.
            int offset = corner * 8;
            // fixed lightmap: no block light, full sky light
            data[offset + 6] = LightTexture.pack(0, 15);
            data[offset + 4] = Float.floatToRawIntBits(ice.getU(u / N));
            data[offset + 5] = Float.floatToRawIntBits(ice.getV(v / N));
        }
        return new BakedQuad(data, -1, facing, ice, true, false);
    }
}
