/*
 * Decides which plant blocks carry snow and how much. Each block is sorted into a Kind once, from
 * its class, registry path and growth properties, and the result is cached; kind then lets block
 * tags refine the results that are not final. depth uses that kind to climb to the top of a plant
 * column. It then checks the config switches, the coverage pattern, exposure and the Hearth melt
 * test, and returns 0, 1 or 2. PlantSnowSprites uses the same kind to choose which textures get
 * snowy copies.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DeadBushBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.FungusBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Snow on plants: crops, berry bushes, ferns, bushes, and modded blocks that follow those naming/model
 *  conventions. */
final class PlantSnow
{
    // ^|[/_] anchors match whole path segments only, so "planted" does not count as a plant.
    private static final Pattern CROP = Pattern.compile(
        "(^|[/_])(?:[a-z]*crops?" +
        "|[a-z]*(?:berry|berries)(?:bush)?|berrybush|strawberrybush|grain|maize|rice|tomatoes|lettuce|cabbages|strawberries|grapevine|grapes|beanstalk)([/_]|$)");
    /**
     * Matching is by whole segment, so "bushes" or "fern" count but "fernwood" does not; since
     * named tries CROP first, berry bushes are already crops by the time this runs.
     */
    private static final Pattern PLANT = Pattern.compile("(^|[/_])(?:plants?" +
        "|bush(?:es)?|shrubs?|brambles?|saplings?|sprouts?|seedlings?|herbs?|vines?|reeds?|grasses|grass|ferns?|wild" +
        "|flowers?|stalks?|tendrils?|sprigs?|groundcover|cattails?|sedges?|hedge)([/_]|$)");
    // Named inanimate things that merely contain plant words.
    private static final Pattern OBJECT = Pattern.compile("(^|[/_])(?:potted|pots?|planters?|crates?|baskets?|bales?|boxes?|sacks?|bags?|jars?|pies?|cakes?|cheesecakes?|cookies?|jam|juice|tea|candles?|lanterns?|signs?|fences?|walls?|doors?|stairs?|slabs?|logs?|wood|planks?|bricks?|carpets?|mushrooms?|fungus|kelp|seagrass|coral|dead|dried|soil|dirt|turf|path|seeds|press|storage|lattice|barrels?|ice_cream|milkshake|cauldron|soup|salad|stew|potted|bundle|packed|plushie|pancakes?)([/_]|$)");
    /**
     * A concurrent map, so lookups from more than one thread need no locking; entries are never
     * removed, so a block's class and name result is computed once.
     */
    private static final Map<Block, Kind> CANDIDATES = new ConcurrentHashMap<>();

    /**
     * SKIP never gets snow; UNKNOWN has no plant signal yet, and tags in kind() may still promote
     * it; in depth, CROP follows the crops switch and every other kind follows the wild switch.
     */
    enum Kind { SKIP, UNKNOWN, CROP, PLANT }

    static Kind named(String path)
    {
        // SKIP wins over any plant word: "potted_tomatoes" hits the potted segment before the
        // tomatoes crop name is tried.
        if (OBJECT.matcher(path).find() || path.contains("lily_pad") || path.contains("leaves")) return Kind.SKIP;
        // "rice_block" is skipped even though rice alone is a crop name, while "berry_bush_block"
        // falls through because it contains bush.
        if (path.endsWith("_block") && !path.contains("bush") && !path.contains("crop") && !path.contains("plant"))
            return Kind.SKIP;
        // Crop names are checked before plant words, so "berry_bush" is CROP even though bush also
        // matches PLANT.
        if (CROP.matcher(path).find()) return Kind.CROP;
        return PLANT.matcher(path).find() ? Kind.PLANT : Kind.UNKNOWN;
    }

    /** Classifies a model-rendered block by its class, its registry path and, for modded blocks, its
     *  growth-stage properties. */
    private static Kind identify(Block b)
    {
        BlockState st = b.defaultBlockState();
        // These classes, air, and blocks not drawn as a model are SKIP whatever their name says.
        if (b instanceof LeavesBlock || b instanceof FlowerPotBlock || b instanceof DeadBushBlock
            || b instanceof GrassBlock || b instanceof WaterlilyBlock || b instanceof MushroomBlock
            || b instanceof FungusBlock || b instanceof NetherWartBlock || b instanceof BambooStalkBlock
            || b instanceof BambooSaplingBlock || st.isAir() || st.getRenderShape() != RenderShape.MODEL) return Kind.SKIP;
        if (b instanceof CropBlock || b instanceof SweetBerryBushBlock || b instanceof SugarCaneBlock
            || b instanceof StemBlock || b instanceof AttachedStemBlock || b instanceof CocoaBlock) return Kind.CROP;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
        if (id == null) return Kind.SKIP;
        String path = id.getPath();
        // Water plants and mushrooms are ruled out by plain substring rather than by segment, so
        // any path containing these words is caught.
        if (path.contains("seagrass") || path.contains("kelp") || path.contains("coral")
            || path.contains("mushroom") || path.contains("waterlily") || path.contains("water_lily")) return Kind.SKIP;
        Kind byName = named(path);
        // Order matters: a crop name beats the plant-class check below, and a plant class beats a
        // SKIP name, so a BushBlock whose name hits an object word is still PLANT.
        if (byName == Kind.CROP) return byName;
        if (b instanceof BushBlock || b instanceof GrowingPlantBlock || b instanceof VineBlock) return Kind.PLANT;
        if (byName == Kind.SKIP) return byName;
        // Only modded blocks without a block entity are checked for properties; any one property
        // with a growth-style name makes the block a crop, e.g. a mod block with "age" and an
        // otherwise unknown name.
        if (!id.getNamespace().equals("minecraft") && !st.hasBlockEntity()
            && st.getProperties().stream().anyMatch(p -> switch (p.getName()) {
                case "age", "growth", "growth_stage", "crop_age", "berries", "ripeness" -> true;
                default -> false;
            })) return Kind.CROP;
        // Falls back to the name result, which here is PLANT or UNKNOWN.
        return byName;
    }

    /** Cached per-block kind, refined by the vanilla leaves, crops, flowers and saplings tags. */
    static Kind kind(BlockState state)
    {
        // identify runs once per Block; the tag checks below are per state and are not cached.
        Kind known = CANDIDATES.computeIfAbsent(state.getBlock(), PlantSnow::identify);
        // SKIP and CROP from the class and name pass are final; for the rest, leaves tags are
        // tested first, so a leaves-tagged block is never snowed as a plant.
        if (known == Kind.SKIP || known == Kind.CROP) return known;
        if (state.is(BlockTags.LEAVES)) return Kind.SKIP;
        if (state.is(BlockTags.CROPS)) return Kind.CROP;
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)) return Kind.PLANT;
        return known;
    }

    /**
     * Returns 0 for no snow, 1 for a light coat or 2 for a heavier one; kind is the caller's
     * classification of state and is used to match the blocks above.
     */
    static int depth(BlockAndTintGetter level, BlockPos pos, BlockState state, double baseCover, Kind kind)
    {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        WinterEffectsConfig.Plants config = settings.plants();
        // Waterlogged blocks and non-model shapes never get snow, nor does anything when base
        // cover is zero or below.
        if (!settings.snowCover() || (kind == Kind.CROP ? !config.crops() : !config.wild())
            || baseCover <= 0.0 || !state.getFluidState().isEmpty()
            || state.getRenderShape() != RenderShape.MODEL) return 0;
        // Coverage multiplies the base by the global and plant settings, e.g. 0.8 × 0.5 × 1.0 =
        // 0.4, and the position pattern then decides whether this column is chosen.
        double cover = baseCover * settings.coverage() * config.coverage();
        if (!WinterPattern.selected(cover, pos.getX(), pos.getZ(), 13)) return 0;
        // Walk up to three blocks of the same plant kind to find the top of the column.
        BlockPos top = pos;
        for (int i = 0; i < 3; i++)
        {
            BlockState above = level.getBlockState(top.above());
            // Air or a block of another kind ends the column, so a crop stacked under a wild plant
            // stops at the crop.
            if (above.isAir() || kind(above) != kind) break;
            // A waterlogged or excluded segment keeps the whole column clear.
            if (!above.getFluidState().isEmpty() || WinterSurfaces.excluded(above)) return 0;
            top = top.above();
        }
        // Exposure is tested at the column's top, so a lower segment counts as exposed when the
        // highest matching segment is.
        if (!WinterSurfaces.exposed(level, top, 12)) return 0;
        float film = Hearth.surface(pos);
        if (Hearth.melted(pos, film)) return 0;
        // A noticeable film or any matching block above caps the result at 1; only a single-block
        // plant can reach 2.
        if (film > 0.06F || !top.equals(pos)) return 1;
        // Heavier snow grows more likely with base cover and detail stage: baseCover 0.5 at stage
        // 1 gives 0.38 + 0.12 = 0.50, and the position hash must fall below that.
        double bulk = 0.76 * baseCover + 0.12 * WinterSnowpack.detailStage();
        return WinterPattern.hash(pos.getX(), pos.getZ(), 461) < bulk ? 2 : 1;
    }

    private PlantSnow() {}
}
