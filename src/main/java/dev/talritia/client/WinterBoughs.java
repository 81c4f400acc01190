/*
 * Builds and caches the quads for snowy leaf boughs and fir dressing. reload must run before the
 * other methods: it resolves the sprites, bakes the fir quads and empties the mesh cache. key
 * packs a leaf's neighbourhood into one int. mesh bakes each distinct int once through bake, which
 * decodes the same bit layout to add an optional limb and one or two crossed spray sheets. Joint
 * positions come from a position hash, so a limb ends at the joint its neighbour block also uses.
 */
package dev.talritia.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bough meshes for leaf blocks: crossed snow sprays plus an optional limb reaching toward a
 * neighbour, baked once per key and cached until the next reload.
 */
final class WinterBoughs {
    private static final Direction[] SIDES = Direction.values();
    private static final Map<Integer, List<BakedQuad>> MESH = new ConcurrentHashMap<>();

    private static final TextureAtlasSprite[] SPRAYS = new TextureAtlasSprite[16];
    // [0] = limb, [1] = silver_limb (birch)
    private static final TextureAtlasSprite[] WOOD = new TextureAtlasSprite[2];
    private static TextureAtlasSprite snow;

    static void reload(Function<ResourceLocation, TextureAtlasSprite> spriteGetter,
                       TextureAtlasSprite snow) {
        WinterBoughs.snow = snow;
        // Slots 0-7 take the plain sprays a to h and slots 8-15 the same letters with the snow
        // suffix; a slot plus 8, which is what the snowy bit of a key adds, picks the snowy
        // sprite. Slot 11, for example, loads branches_d_snow.
        for (int slot = 0; slot < 16; slot++)
            SPRAYS[slot] = get(spriteGetter, "branches_" + (char) ('a' + (slot & 7))
                    + (slot < 8 ? "" : "_snow"));
        WOOD[0] = get(spriteGetter, "limb");
        WOOD[1] = get(spriteGetter, "silver_limb");
        // Fir quads: a cap on top and a side sheet per horizontal facing, for each variant.
        for (int v = 0; v < 6; v++) {
            // The cap sits 0.003 above the block top, slightly higher than the 1.002 of the side
            // sheets.
            FIR[v][4] = WinterBakedModel.quad(get(spriteGetter, "fir_cap_" + v),
                new float[][] {{0f, 1.003f, 1f}, {1f, 1.003f, 1f}, {1f, 1.003f, 0f}, {0f, 1.003f, 0f}},
                Direction.UP);
            TextureAtlasSprite skirt = get(spriteGetter, "fir_skirt_" + v);
            // The third argument steps through 0.42, 0.38 and 0.34 as v % 3 cycles, and
            // get2DDataValue gives the 0-3 slot for each horizontal facing.
            for (Direction face : Direction.Plane.HORIZONTAL)
                FIR[v][face.get2DDataValue()] =
                    WinterBakedModel.sideSheet(skirt, face, 0.42f - 0.04f * (v % 3), 1.002f);
        }
        // Cleared last, so meshes baked against the old sprites are dropped and mesh rebakes them
        // on demand.
        MESH.clear();
    }

    private static TextureAtlasSprite get(Function<ResourceLocation, TextureAtlasSprite> spriteGetter,
                                          String file) {
        return spriteGetter.apply(
            ResourceLocation.fromNamespaceAndPath("talritia", "block/" + file));
    }

    /** Fir quads: [variant][horizontal facing 0-3, top 4]. */
    private static final BakedQuad[][] FIR = new BakedQuad[6][5];

    static BakedQuad fir(int variant, Direction facing) {
        int side = facing == Direction.UP ? 4 : facing.get2DDataValue();
        // Adding side * 5 shifts the variant per face, so one block's faces usually draw different
        // sheets: variant 2 on top (side 4) reads FIR[(2 + 20) % 6] = FIR[4][4], while its north
        // face (side 2) reads FIR[(2 + 10) % 6] = FIR[0][2].
        return FIR[(variant + side * 5) % 6][side];
    }

    // Joint positions inside the block where sprays cross and limbs start, picked per position.
    private static final float[][] JOINTS = {
        {0.30f, 0.31f, 0.64f}, {0.69f, 0.64f, 0.37f}, {0.34f, 0.57f, 0.32f}, {0.64f, 0.37f, 0.68f}};

    static float[] joint(BlockPos p) {
        return JOINTS[height(p)];
    }

    private static int height(BlockPos p) {
        // Scales the position hash by four and truncates it to a JOINTS row index. The 902 added
        // to y keeps this draw apart from the twin-spray hash in key, which adds 192 instead.
        return (int) (WinterPattern.hash(p.getX(), p.getZ(), p.getY() + 902) * 4.0);
    }

    /**
     * Packs everything a bough mesh depends on into one int: jitter, snow, twin spray, limb face,
     * joint heights, live limb and birch.
     */
    static int key(BlockAndTintGetter getter, BlockPos pos, BlockState state, int jitter,
                   boolean snowy, double threshold) {
        // Limb face: the first neighbour, in jitter-rotated order, that is a log or a leaf of the
        // same block closer to a log; 0 when there is none.
        int face = 0, joint = 1;
        // A block without a DISTANCE property reads as 7, which rules out leaf-to-leaf limbs below
        // and leaves logs as the only targets.
        var dOpt = state.getOptionalValue(LeavesBlock.DISTANCE);
        int dist = dOpt.orElse(7);
        for (int i = 0; i < 6 && face == 0; i++) {
            Direction side = SIDES[(i + jitter) % 6];
            BlockPos n = pos.relative(side);
            BlockState ns = getter.getBlockState(n);
            boolean log = ns.is(BlockTags.LOGS);
            // A neighbour qualifies if it is a log, or if this leaf has a distance below 7 and the
            // neighbour is the same block with a strictly smaller distance, one step nearer the
            // trunk.
            if (!log && (dist >= 7 || ns.getBlock() != state.getBlock()
                || ns.getOptionalValue(LeavesBlock.DISTANCE).orElse(7) >= dist))
                continue;
            face = 1 + side.ordinal();
            // The neighbour's own joint height goes into the key, so the limb ends where that
            // block's sprays cross.
            joint = height(n);
            // A limb into a log counts as live.
            if (log) dist = 1;
        }
        // Example: jitter 3, snowy, no twin, limb through UP (face 2), own height 1, neighbour
        // height 2, not live and not birch gives 3 | 8 | 64 | 256 | 2048 = 2379. Jitter must fit
        // in bits 0-2, since bake reads it back as key & 7.
        return jitter
            // 8 = snowy
            | (snowy ? 8 : 0)
            // 16 = twin spray
            | (WinterPattern.hash(pos.getX(), pos.getZ(), 192 + pos.getY()) < threshold ? 16 : 0)
            // bits 5-7 = limb face (ordinal + 1)
            | face << 5
            // bits 8-9 = this leaf's joint height
            | height(pos) << 8
            // bits 10-11 = the neighbour's joint height
            | joint << 10
            // 4096 = live limb (distance <= 1): thicker and reaching to the block edge
            | (dist <= 1 ? 4096 : 0)
            // 8192 = birch: silver limb
            | (state.is(Blocks.BIRCH_LEAVES) ? 8192 : 0);
    }

    static List<BakedQuad> mesh(int key) {
        // Equal keys share one immutable list. The concurrent map lets separate callers fill the
        // cache without extra locking.
        return MESH.computeIfAbsent(key, WinterBoughs::bake);
    }

    private static List<BakedQuad> bake(int key) {
        // key & 7 is the jitter slot, and key & 15 below adds the snowy bit, so the snowy sprite
        // is chosen without a separate branch.
        int slot = key & 7;
        int face = (key >>> 5) & 7;
        boolean snowy = (key & 8) != 0;
        float[] joint = JOINTS[(key >>> 8) & 3];
        // Joint of the neighbour the limb reaches into.
        float[] tip = JOINTS[(key >>> 10) & 3];
        // Nine covers the largest case: five limb quads plus two quads for each of the two sprays.
        var quads = new ArrayList<BakedQuad>(9);
        // Limb first, then the sprays.
        if (face > 0)
            limb(quads, SIDES[face - 1], joint, tip, WOOD[(key >>> 13) & 1], snowy,
                (key & 4096) != 0);
        // The heading in radians depends on the low two slot bits: slot 6 gives 0.37 * 2 + 0.23 =
        // 0.97. The twin turns a further 1.57, about a quarter turn, so the two sheets cross.
        double step = 0.37 * (slot & 3) + 0.23;
        spray(quads, SPRAYS[key & 15], step, joint, 0.56f);
        if ((key & 16) != 0) {
            // The twin's sprite is three letters on, wrapping within eight, with the same
            // snowiness: snowy slot 6 gives (6 + 3) % 8 + 8 = 9.
            int twin = ((slot + 3) % 8) + (snowy ? 8 : 0);
            spray(quads, SPRAYS[twin], step + 1.57, joint, 0.47f);
        }
        return List.copyOf(quads);
    }

    /** A vertical spray sheet through the joint, with a front and a back quad. */
    private static void spray(List<BakedQuad> quads, TextureAtlasSprite tex, double heading,
                              float[] joint, float reach) {
        // These are half the sheet's horizontal span along the heading, so a reach of 0.56 spans
        // 1.12 blocks in all.
        float cx = (float) Math.cos(heading) * reach, cz = (float) Math.sin(heading) * reach;
        float x = joint[0], z = joint[2];
        float y0 = joint[1] - 0.46f, y1 = joint[1] + 0.46f;
        float[][] corners = {
            {x - cx, y0, z - cz}, {x + cx, y0, z + cz},
            {x + cx, y1, z + cz}, {x - cx, y1, z - cz}};
        // (-cz, cx) is perpendicular to the sheet's direction, so the nearest Direction to it
        // serves as the front face.
        Direction face = Direction.getNearest(-cz, 0, cx);
        quads.add(WinterBakedModel.quad(tex, corners, face, false));
        // The back lists the corners in reverse so it faces the other way. That order starts with
        // the two top corners, so int 5 of each 8-int vertex record is rewritten with V 0 for the
        // first two and V 1 for the last two.
        BakedQuad back = WinterBakedModel.quad(tex,
            new float[][] {corners[3], corners[2], corners[1], corners[0]}, face.getOpposite(), false);
        int[] data = back.getVertices();
        for (int v = 0; v < 4; v++) // re-map V so the back's texture stays upright
            data[v * 8 + 5] = Float.floatToRawIntBits(tex.getV(v < 2 ? 0f : 1f));
        quads.add(back);
    }

    /**
     * A square, slightly widening strut from the host's joint out through the face to the
     * neighbour's joint: four axis-aligned sides and an end cap at the host end.
     */
    private static void limb(List<BakedQuad> quads, Direction face, float[] host, float[] tip,
                             TextureAtlasSprite bark, boolean snowy, boolean live) {
        // axis is the limb's own axis, and u and v are the other two, in cyclic order, across
        // which the square section is laid out.
        int axis = face.getAxis().ordinal(), u = (axis + 1) % 3, v = (axis + 2) % 3;
        // Live limbs are thicker.
        float hw = live ? 0.046f : 0.024f;
        // The neighbour's joint is shifted one block along the face into this block's coordinates;
        // through EAST an x of 0.30 becomes 1.30.
        float[] base = {tip[0] + face.getStepX(), tip[1] + face.getStepY(), tip[2] + face.getStepZ()};
        boolean plus = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        // Live limbs end just past the block edge; sideways ones droop a little below the joint.
        if (live) {
            // A live limb instead stops 0.025 past the face. If it is sideways, its end drops 0.19
            // below the host joint, floored at 0.12; host y 0.31 gives 0.12.
            base[axis] = plus ? 1.025f : -0.025f;
            if (axis != 1) base[1] = Math.max(0.12f, host[1] - 0.19f);
        }
        float[][] corners = new float[8][];
        for (int i = 0; i < 8; i++) {
            boolean bottom = i < 4;
            // Ring 0-3 is the end with the lower coordinate along the axis: the host end on a
            // positive face, the far end on a negative one. The far end is 1.48 times as wide, and
            // (i & 3) walks (-,-), (+,-), (+,+), (-,+) in (u, v).
            float[] p = (bottom == plus ? host : base).clone();
            float half = (bottom == plus ? hw : hw * 1.48f);
            p[u] += ((i & 3) == 1 || (i & 3) == 2) ? half : -half;
            p[v] += (i & 2) != 0 ? half : -half;
            corners[i] = p;
        }
        // Four axis-aligned sides around the ring; the top side gets snow on snowy boughs.
        Direction.Axis[] axes = Direction.Axis.values();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // Edge i to j lies on one face of the strut: edges 0 and 2 at -v and +v, edges 1 and 3
            // at +u and -u. The axis and direction picked here match that.
            Direction side = Direction.fromAxisAndDirection(axes[i % 2 == 0 ? v : u],
                (i == 0 || i == 3) ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
            quads.add(WinterBakedModel.quad(side == Direction.UP && snowy ? snow : bark,
                new float[][] {corners[i], corners[j], corners[j + 4], corners[i + 4]}, side, false));
        }
        // End cap at the host end, facing back into the host.
        int start = plus ? 0 : 4;
        // The host ring is 0-3 on a positive face, listed backwards here, and 4-7 on a negative
        // one, so the cap is wound to face back into the host.
        quads.add(WinterBakedModel.quad(bark,
            plus ? new float[][] {corners[3], corners[2], corners[1], corners[0]}
                : new float[][] {corners[start], corners[start + 1], corners[start + 2], corners[start + 3]},
            face.getOpposite(), false));
    }

    private WinterBoughs() {}
}
