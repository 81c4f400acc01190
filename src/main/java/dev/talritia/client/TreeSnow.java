/*
 * Decides which horizontal sides of an upright log should show a snow ledge, and builds small box
 * meshes for those sides. inspect checks that the log stands on a natural surface and climbs to
 * leaves. It then filters each side by ledge space, floor, exposure, a Hearth.surface limit and a
 * coverage pattern, and packs every accepted side's layer count into one int. append unpacks that
 * int and takes one baked list per side from a concurrent cache, baking it on first use through
 * bake, shelf and face. The cache is the only mutable state and is shared by all callers of an
 * instance.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Snow heaped on ledges beside upright, unstripped log trunks that lead up into a leafy crown.
 * <p>
 * The decision map is a single packed int per trunk block: one nibble per horizontal side holding the ledge's
 * snow layers plus one, and bit 16 marking deep snow. Baked meshes are memoised per side, layer, variant and depth.
 */
final class TreeSnow {

    /**
     * Used only in bake, where variants that are multiples of four skip the lower tier unless the
     * snow is deep; variant numbers run 0 to 15.
     */
    private static final int VARIANTS = 4;

    private final TextureAtlasSprite snow;
    /**
     * Baked side meshes are never evicted; maps from inspect give at most 4 sides × 7 layers × 16
     * variants × 2 depths keys.
     */
    private final ConcurrentHashMap<Key, List<BakedQuad>> meshes = new ConcurrentHashMap<>();

    private record Key(Direction side, int layer, int variant, boolean deep) {
    }

    TreeSnow(TextureAtlasSprite sprite) {
        snow = sprite;
    }

    /**
     * hasProperty is checked before getValue because reading a property a state lacks throws;
     * horizontal logs fail the axis test.
     */
    private static boolean trunk(BlockState state) {
        return state.is(BlockTags.LOGS) && state.hasProperty(RotatedPillarBlock.AXIS)
                && state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y
                && !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("stripped");
    }

    /** True when the trunk continues upward and reaches leaves within a few blocks. */
    private static boolean crown(BlockAndTintGetter level, BlockPos logPos) {
        // The block directly above must also be a trunk, so a single log capped by leaves never
        // counts.
        if (!trunk(level.getBlockState(logPos.above()))) {
            return false;
        }
        BlockPos.MutableBlockPos scan = logPos.above().mutable();
        // Scans heights two to twelve above the log: leaves in the column end with true, and any
        // other non-trunk block ends with false. Leaves beside the column count only at heights
        // where the column is still trunk.
        for (int step = 2; step <= 12; step++) {
            scan.move(Direction.UP);
            BlockState state = level.getBlockState(scan);
            if (WinterCanopy.isLeafy(state)) {
                return true;
            }
            if (!trunk(state)) {
                return false;
            }
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (WinterCanopy.isLeafy(level.getBlockState(scan.relative(side)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param snowAbove snow depth used for the surrounding snowpack; 0 skips the snowpack lookup
     * @return the packed decision map (0 = nothing): per side a nibble holding the ledge's snow layers plus one,
     * bit 16 set when snowAbove is at least 3
     */
    static int inspect(BlockAndTintGetter level, BlockPos pos, BlockState state, int snowAbove) {
        // crown runs last, so its upward scan happens only after the log and the block under it
        // qualify.
        if (!trunk(state) || !WinterSurfaces.natural(level.getBlockState(pos.below())) || !crown(level, pos)) {
            return 0;
        }
        int packed = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos ledge = pos.relative(side);
            BlockPos ledgeBelow = ledge.below();
            BlockState ledgeState = level.getBlockState(ledge);
            if (!ledgeState.isAir() && !ledgeState.is(Blocks.SNOW)) {
                continue;
            }
            BlockState floorState = level.getBlockState(ledgeBelow);
            // The floor must be a full collision block; exposure is tested at an existing snow
            // layer itself, otherwise at the floor below the empty ledge.
            if (!WinterSurfaces.natural(floorState) || WinterSurfaces.excluded(floorState)
                    || WinterSurfaces.excluded(ledgeState) || !floorState.isCollisionShapeFullBlock(level, ledgeBelow)
                    || !WinterSurfaces.exposed(level, ledgeState.is(Blocks.SNOW) ? ledge : ledgeBelow, 8)) {
                continue;
            }
            // The coverage-scaled patch value and the floor's x/z decide through WinterPattern
            // whether this side gets a ledge at all.
            double patch = WinterScope.at(level, ledgeBelow, floorState)
                    * WinterEffectsConfig.runtime().coverage();
            if (Hearth.surface(ledgeBelow) > 0.1F
                    || !WinterPattern.selected(patch, ledgeBelow.getX(), ledgeBelow.getZ(), 13)) {
                continue;
            }
            // Uses the existing snow layer's count, otherwise a snowpack estimate when snowAbove
            // is positive and the floor is snowy, otherwise 0.
            int layers = ledgeState.is(Blocks.SNOW) ? ledgeState.getValue(SnowLayerBlock.LAYERS)
                    : snowAbove > 0 && WinterSurfaces.snowy(level, ledgeBelow, floorState)
                            ? WinterSnowpack.layersAbove(level, ledgeBelow, snowAbove) : 0;
            // Ledges with 7 or 8 layers are skipped, which keeps stored layers at 0 to 6.
            if (layers >= 7) {
                continue;
            }
            // Storing layers plus one lets a bare side still be marked, since nibble 0 means no
            // ledge. Example: 2 layers on NORTH (2D value 2) sets (2+1) << 8 = 0x300.
            packed |= (layers + 1) << (side.get2DDataValue() * 4);
        }
        // The deep bit is set only when some side was accepted, so 0 still means nothing to draw.
        if (packed != 0 && snowAbove >= 3) {
            packed |= 1 << 16;
        }
        return packed;
    }

    /** Append the snow meshes for one decision map. */
    void append(List<BakedQuad> out, int packed, int clusterRandom) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int shift = side.get2DDataValue() * 4;
            int layer = ((packed >>> shift) & 0xF) - 1;
            if (layer < 0) {
                continue;
            }
            // Offsetting by five per side gives neighbouring sides different variants;
            // clusterRandom 3 on EAST (3) gives (3 + 15) & 15 = 2.
            Key key = new Key(side, layer, (clusterRandom + side.get2DDataValue() * 5) & 15, (packed & 1 << 16) != 0);
            // Each key is baked once; later calls reuse the cached immutable list.
            out.addAll(meshes.computeIfAbsent(key, this::bake));
        }
    }

    /**
     * Builds the stacked ledges for one side: the variant selects column, width and thickness, the layer sets
     * the height, and deep snow adds thickness and an extra tier.
     */
    private List<BakedQuad> bake(Key key) {
        List<BakedQuad> quads = new ArrayList<>(12);
        int v = key.variant();
        // Each layer raises the ledge two pixels, so layer 6 sits at pixel 12.
        int top = 2 * key.layer();
        // Example v = 5: colOff 2, colEnd 16 − 36 % 3 = 16, th 5. The second tier spans columns 6
        // to 16 at depth 5 to 8, and the third spans 6 to 14 at depth 0 to 3, one pixel higher.
        int colOff = v % 3;
        int colEnd = 16 - (v * 7 + 1) % 3;
        // Outward depth in pixels is 4 to 7 from v >> 2, plus one when deep.
        int th = 4 + (v >> 2) + (key.deep() ? 1 : 0);
        shelf(quads, key.side(), colOff, colEnd, 0, th, top);
        // When v is not a multiple of 3, a second tier extends past the first, anchored at the
        // left or right end by v's parity.
        if (v % 3 != 0) {
            int w = 5 + v % 6;
            shelf(quads, key.side(), (v & 1) == 0 ? colOff : colEnd - w, (v & 1) == 0 ? colOff + w : colEnd, th, th + 2 + v % 2, top);
        }
        if (v % VARIANTS != 0 || key.deep()) {
            int w = 3 + v % 4;
            int start = colOff + ((v & 1) == 0 ? v % 3 : w);
            int end = colEnd - ((v & 1) == 0 ? w : v % 3);
            // The third tier is one pixel higher and two pixels shallower than the first.
            shelf(quads, key.side(), start, end, 0, th - 2, top + 1);
            // Deep snow with a span of at least five pixels adds a fourth tier, inset one pixel
            // per end and two pixels deep.
            if (key.deep() && end - start >= 5) {
                shelf(quads, key.side(), start + 1, end - 1, 0, 2, top + 2);
            }
        }
        return List.copyOf(quads);
    }

    /** One ledge box outside the block on the given side; the face touching the block is left out. */
    private void shelf(List<BakedQuad> out, Direction dir, int c0, int c1, int z0, int z1, int top) {
        // c0 and c1 are pixel columns along the face, z0 and z1 pixel depths outward; the box is
        // one pixel tall, from top to top + 1.
        float a0 = c0 / 16F;
        float a1 = c1 / 16F;
        float b0 = a0;
        float b1 = a1;
        float yLow = top / 16F;
        float yHigh = (top + 1) / 16F;
        float zFar = z1 / 16F;
        float zNear = z0 / 16F;
        // Depth is mapped onto X for east and west and onto Z for north and south, just outside
        // the unit block; EAST with depth 0 to 5 spans x 1.0 to 1.3125.
        switch (dir) {
            case EAST -> {
                a0 = 1 + zNear;
                a1 = 1 + zFar;
            }
            case WEST -> {
                a0 = -zFar;
                a1 = -zNear;
            }
            case NORTH -> {
                b0 = -zFar;
                b1 = -zNear;
            }
            case SOUTH -> {
                b0 = 1 + zNear;
                b1 = 1 + zFar;
            }
            default -> {
            }
        }
        out.add(face(Direction.UP, new float[][]{{a0, yHigh, b1}, {a1, yHigh, b1}, {a1, yHigh, b0}, {a0, yHigh, b0}}));
        // Only the top and four side faces are emitted, minus the one lying against the trunk,
        // such as the north face of a south ledge.
        if (dir != Direction.SOUTH) {
            out.add(face(Direction.NORTH, new float[][]{{a1, yLow, b0}, {a0, yLow, b0}, {a0, yHigh, b0}, {a1, yHigh, b0}}));
        }
        if (dir != Direction.NORTH) {
            out.add(face(Direction.SOUTH, new float[][]{{a0, yLow, b1}, {a1, yLow, b1}, {a1, yHigh, b1}, {a0, yHigh, b1}}));
        }
        if (dir != Direction.WEST) {
            out.add(face(Direction.EAST, new float[][]{{a1, yLow, b1}, {a1, yLow, b0}, {a1, yHigh, b0}, {a1, yHigh, b1}}));
        }
        if (dir != Direction.EAST) {
            out.add(face(Direction.WEST, new float[][]{{a0, yLow, b0}, {a0, yLow, b1}, {a0, yHigh, b1}, {a0, yHigh, b0}}));
        }
    }

    /** Quad from unit-space corners with UVs relative to the face's own minimum corner and fixed light. */
    private BakedQuad face(Direction dir, float[][] p) {
        // The base quad from WinterBakedModel is kept, and its U, V and light ints, at offsets 4
        // to 6 of each 8-int vertex, are overwritten.
        int[] verts = WinterBakedModel.quad(snow, p, dir).getVertices();
        // Faces pointing along X take U from z; all other faces take it from x.
        int uc = dir.getAxis() == Direction.Axis.X ? 2 : 0;
        // Subtracting the smallest coordinate starts every face at the sprite's edge, so small
        // boxes show a corner of the texture instead of a slice.
        float u0 = Math.min(p[0][uc], p[1][uc]);
        float vTop = Math.min(p[0][2], p[2][2]);
        for (int k = 0; k < 4; k++) {
            int b = k * 8;
            verts[b + 4] = Float.floatToRawIntBits(snow.getU(p[k][uc] - u0));
            // Top faces take V from z; side faces take it from 1 − y, so higher points get smaller
            // V.
            verts[b + 5] = Float.floatToRawIntBits(dir == Direction.UP ? snow.getV(p[k][2] - vTop)
                    : snow.getV(1 - p[k][1]));
            // Fixed light of block 0 and sky 13, whatever the actual light is.
            verts[b + 6] = LightTexture.pack(0, 13);
        }
        return new BakedQuad(verts, -1, dir, snow, true, false);
    }
}
