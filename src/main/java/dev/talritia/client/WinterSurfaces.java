/*
 * Decides, block by block, which winter decorations apply: full snow cover, small detail snow
 * caps, frosted glass faces and icicles. Each test combines config switches, block-type filters,
 * sky exposure and warmth from Hearth. Sky exposure is judged from sky light plus a short scan
 * upward for cover. Selection through WinterPattern is scaled by winter strength, so coverage
 * thins as winter weakens. Side sets are bitmasks with one bit per horizontal direction from
 * faceBit, so outdoorSides results can be passed to icicles. The checks only read the level.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Which block surfaces carry snow, frost and icicles. */
public final class WinterSurfaces {
    /**
     * Number of blocks scanned upward for cover, starting at the space above the surface.
     */
    private static final int ROOF_LOOKAHEAD = 8;
    /**
     * Registry paths without namespace; natural also accepts several suffixes.
     */
    private static final Set<String> NATURAL = Set.of(
        "grass_block", "dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "moss_block", "mud", "clay",
        "sand", "red_sand", "gravel", "stone", "granite", "diorite", "andesite", "tuff", "deepslate", "calcite",
        "snow_block", "packed_mud", "terracotta"
    );

    /**
     * Compares the full registry ID including namespace, unlike natural.
     */
    public static boolean excluded(BlockState state) {
        return WinterConfig.runtime().forceExclude()
            .contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
    }

    public static boolean natural(BlockState state) {
        // Only the path is used, so a block from any namespace with a matching name counts as
        // natural.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return NATURAL.contains(path) || path.endsWith("_dirt") || path.endsWith("_stone")
            || path.endsWith("_sand") || path.endsWith("_moss_block");
    }

    /** Whether the top face is open to falling snow. */
    public static boolean exposed(BlockAndTintGetter level, BlockPos pos, int lightLimit) {
        BlockPos place = pos.above();
        // Fluid in the block or above it, or an opaque full block above, rules out snow.
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(place).isEmpty()
                || level.getBlockState(place).isSolidRender(level, place)) return false;
        int light;
        // Level views that cannot report light count as dark, leaving CanopyLight.underBare as the
        // only way through.
        try { light = level.getBrightness(LightLayer.SKY, place); }
        catch (UnsupportedOperationException e) { light = 0; }
        return (light >= lightLimit || CanopyLight.underBare(place)) && !covered(level, place);
    }

    /** Whether a fluid or a broad shape sits within the lookahead above; leaves do not count. */
    private static boolean covered(BlockAndTintGetter level, BlockPos place) {
        BlockPos.MutableBlockPos above = place.mutable();
        // Checks the starting position and the seven blocks above it.
        for (int up = 0; up < ROOF_LOOKAHEAD; up++, above.move(Direction.UP)) {
            BlockState state = level.getBlockState(above);
            // Leaves let snow fall through, so they never count as cover.
            if (state.isAir() || state.getBlock() instanceof LeavesBlock || state.is(BlockTags.LEAVES)) continue;
            if (!state.getFluidState().isEmpty()) return true;
            VoxelShape solid = state.getCollisionShape(level, above);
            // Only shapes spanning most of the block count as cover.
            if (!solid.isEmpty() && solid.max(Direction.Axis.X) - solid.min(Direction.Axis.X) >= 0.75
                && solid.max(Direction.Axis.Z) - solid.min(Direction.Axis.Z) >= 0.75) return true;
        }
        return false;
    }

    /** Air, or a block without fluid and without collision. */
    private static boolean open(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // && binds tighter than ||, so air passes outright and any other block needs no fluid and
        // no collision.
        return state.isAir()
            || state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty();
    }

    /** Full sky light and nothing covering above. */
    private static boolean openSky(BlockAndTintGetter level, BlockPos pos) {
        int light;
        try { light = level.getBrightness(LightLayer.SKY, pos); }
        catch (UnsupportedOperationException e) { light = 0; }
        // Stricter than exposed: needs full sky light 15, and the cover scan starts one block
        // higher.
        return light == 15 && !covered(level, pos.above());
    }

    /** Bitmask of horizontal sides that open to the sky. */
    static int outdoorSides(BlockAndTintGetter level, BlockPos pos) {
        int bits = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos target = pos.relative(side);
            // A side counts only when the neighbour is both passable and itself under open sky.
            if (open(level, target) && openSky(level, target)) bits |= faceBit(side);
        }
        return bits;
    }

    /** Bit for a horizontal direction. */
    static int faceBit(Direction side) { return 1 << side.get2DDataValue(); }

    /** Roof-like blocks: roof snow matches, stairs and single slabs. */
    static boolean roof(BlockState state) {
        // Double slabs are not roofs; as full cubes they already pass the full-block test in
        // snowy.
        return RoofSnow.matches(state) || state.getBlock() instanceof StairBlock
            || state.getBlock() instanceof SlabBlock && state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE;
    }

    public static boolean snowy(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        // The conditions stop at the first failure, so config and block-type tests run before the
        // sky scan, the noise selection and the heat lookup.
        return settings.snowCover() && !excluded(state) && !state.hasBlockEntity()
            && state.getFluidState().isEmpty() && !state.is(Blocks.MAGMA_BLOCK)
            && !state.is(Blocks.ICE) && !state.is(Blocks.PACKED_ICE) && !state.is(Blocks.BLUE_ICE)
            && (settings.buildings() || natural(state))
            // With detail snow on, decor blocks get detail snow instead, unless they are roofs.
            && (!settings.details().detailSnow() || roof(state) || !SnowDetails.decor(state))
            && (state.isCollisionShapeFullBlock(level, pos)
                || (settings.buildings() && roof(state)))
            && (RoofSnow.matches(state) ? RoofSnow.exposed(level, pos, state) : exposed(level, pos, 12))
            && WinterPattern.selected(WinterScope.at(level, pos, state) * settings.coverage(), pos.getX(), pos.getZ(), 13)
            && !Hearth.melted(pos, Hearth.surface(pos));
    }

    /** Whether a non-full or decor block gets a detail snow cap. */
    static boolean detailSnow(BlockAndTintGetter level, BlockPos pos, BlockState state, double zone) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        // Complements snowy: it takes non-full or decor blocks, never roofs, snow or powder snow,
        // and selects with the zone it is given instead of WinterScope.at, using the same salt 13.
        return settings.details().detailSnow() && settings.snowCover() && settings.buildings()
            && (!state.hasBlockEntity() || SnowDetails.decor(state)) && state.getRenderShape() == RenderShape.MODEL
            && state.getFluidState().isEmpty() && !excluded(state)
            && !state.is(Blocks.SNOW) && !state.is(Blocks.POWDER_SNOW)
            && (!state.isCollisionShapeFullBlock(level, pos) || SnowDetails.decor(state))
            && !roof(state)
            && WinterPattern.selected(zone * settings.coverage(), pos.getX(), pos.getZ(), 13)
            && !Hearth.melted(pos, Hearth.surface(pos)) && detailExposed(level, pos);
    }

    /** The space above must be open, sky-lit and uncovered; leaves above are allowed. */
    private static boolean detailExposed(BlockAndTintGetter level, BlockPos pos) {
        BlockPos place = pos.above();
        BlockState above = level.getBlockState(place);
        // Full-collision leaves above are allowed, unlike other full-collision blocks.
        if (!level.getFluidState(place).isEmpty()
                || above.isSolidRender(level, place)
                || above.isCollisionShapeFullBlock(level, place) && !above.is(BlockTags.LEAVES)) {
            return false;
        }
        int light;
        try { light = level.getBrightness(LightLayer.SKY, place); }
        catch (UnsupportedOperationException e) { light = 0; }
        // The cover scan starts two blocks up because the block directly above was checked just
        // before.
        return (light >= 12 || CanopyLight.underBare(place))
            && !covered(level, place.above());
    }

    /** Collision boxes of the block above, in this block's coordinates; none for air or leaves. */
    static List<AABB> detailObstructions(BlockAndTintGetter level, BlockPos pos) {
        ArrayList<AABB> result = new ArrayList<>();
        BlockPos place = pos.above();
        BlockState above = level.getBlockState(place);
        // Air or leaves above leave the whole cap free.
        if (above.isAir() || above.getBlock() instanceof LeavesBlock || above.is(BlockTags.LEAVES)) return List.of();
        for (AABB box : above.getCollisionShape(level, place).toAabbs()) {
            // Shifted up one block, so a full cube above spans Y 1 to 2 in this block's frame.
            result.add(box.move(0, 1, 0));
        }
        return List.copyOf(result);
    }

    static boolean glass(BlockState state) {
        Block block = state.getBlock();
        return block instanceof TransparentBlock || block instanceof StainedGlassPaneBlock || state.is(Blocks.GLASS_PANE);
    }

    static int frostSides(BlockAndTintGetter level, BlockPos pos, BlockState state, double zone) {
        // The whole block must first pass selection at its zone, with salt 103.
        if (!WinterEffectsConfig.runtime().details().frostedGlass() || !glass(state)
                || !state.getFluidState().isEmpty()
                || !WinterPattern.selected(zone, pos.getX(), pos.getZ(), 103)) return 0;
        int faces = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos target = pos.relative(side);
            if (!open(level, target)) continue;
            try {
                // Sides with sky light below 11, or whose light cannot be read, get no frost.
                if (level.getBrightness(LightLayer.SKY, target) < 11) continue;
            } catch (UnsupportedOperationException ignored) { continue; }
            // Look up to three open blocks outward for open sky.
            for (int depth = 0; depth < 3 && open(level, target); depth++, target = target.relative(side)) {
                if (openSky(level, target)) {
                    faces |= faceBit(side);
                    break;
                }
            }
        }
        return faces;
    }

    /** Bitmask of horizontal sides that get icicles. */
    static int icicles(BlockAndTintGetter level, BlockPos pos, BlockState state, double zone,
            boolean snowy, int sides) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        // Roof-snow blocks, natural blocks, block entities and fluid-filled blocks never get
        // icicles.
        if (RoofSnow.matches(state) || !settings.details().icicles() || !settings.buildings()
                || natural(state) || state.hasBlockEntity() || !state.getFluidState().isEmpty()
                || excluded(state) || zone <= 0) return 0;
        // For a snowy block, the caller's sides are used as given.
        if (!snowy) {
            // Without given sides, the block must be an exposed snowy roof; use its open sides.
            if (!settings.snowCover() || !roof(state) || !exposed(level, pos, 12)) return 0;
            sides = outdoorSides(level, pos);
        }
        // No icicles on warm surfaces.
        if (Hearth.surface(pos) > 0.18F) return 0;
        // When the whole block is selected at zone * 0.48, every allowed side gets icicles;
        // otherwise each side must pass a hash test below zone * 0.16 (0.24 and 0.08 at zone 0.5).
        boolean wholeBlock = WinterPattern.selected(zone * 0.48, pos.getX(), pos.getZ(), 109);
        int result = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int bit = faceBit(side);
            if ((sides & bit) == 0) continue;
            // When the whole block is not selected, each side gets its own chance.
            if (!wholeBlock && WinterPattern.hash(pos.getX(), pos.getZ(), 271 + bit + 17 * pos.getY())
                    >= zone * 0.16) continue;
            BlockPos drop = pos.relative(side);
            // Both the side neighbour and the block below it must be air, so the icicle has room
            // to hang.
            if (level.getBlockState(drop).isAir() && level.getBlockState(drop.below()).isAir()) {
                result |= bit;
            }
        }
        return result;
    }

    private WinterSurfaces() {}
}
