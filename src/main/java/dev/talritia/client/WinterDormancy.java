/*
 * Decides which vegetation gets a winter dormant look, how strong that look is, and which dithered
 * sprite stage a block uses. amount multiplies exposure, a faded season strength from
 * SeasonalTiming and a curved per-type setting. color pulls tints toward a muted grey and a
 * per-type target colour. stage turns an amount into 0, 1 or 2 using a position hash. spriteId
 * names the textures that WinterDormantSprites generates for each stage.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockState;

final class WinterDormancy {
    static final int SHADE_TINT = 0x7E;

    private WinterDormancy() {}

    /**
     * Crops are rejected first, even when tagged as flowers. Because && binds tighter than ||, the
     * name test applies only to BushBlock subclasses, and any other block must be a flower class
     * or carry the flowers tag.
     */
    static boolean isFlower(BlockState state, String path) {
        Block block = state.getBlock();
        if (block instanceof CropBlock) return false;
        return block instanceof FlowerBlock || block instanceof TallFlowerBlock
                || block instanceof PinkPetalsBlock || state.is(BlockTags.FLOWERS)
                || block instanceof BushBlock && flowerName(path);
    }

    /**
     * Plain case-sensitive substring tests, so "sunflower" matches through "flower" and "bloomery"
     * matches through "bloom".
     */
    static boolean flowerName(String path) {
        return path.contains("flower") || path.contains("petal") || path.contains("bloom")
                || path.contains("lupine") || path.contains("orchid") || path.contains("lavender")
                || path.contains("daisy") || path.contains("poppy") || path.contains("tulip")
                || path.contains("hyacinth") || path.contains("daylily");
    }

    static boolean appliesTo(VegetationType type) {
        return switch (type) {
            case FLOWER, GRASS_FERN, REED, CITRUS_LEAVES, VINE_SHRUB, SAPLING -> true;
            default -> false;
        };
    }

    /**
     * Grass and fern types are excluded when the block is turf, so full grass blocks keep their
     * texture and only plant sprites get dormant copies.
     */
    static boolean usesSprite(BlockState state, VegetationType type) {
        return appliesTo(type)
                && (type != VegetationType.GRASS_FERN || !isTurf(state, BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath()));
    }

    static boolean isTurf(BlockState state, String path) {
        return state.getBlock() instanceof GrassBlock
                || path.contains("grass_block")
                || path.endsWith("_turf")
                || path.startsWith("turf_")
                || path.contains("sod_block")
                || path.endsWith("_sod");
    }

    /**
     * For example, "lemon_tree" passes with bush false, while "lemon_leaves" passes only when bush
     * is true.
     */
    static boolean citrusFoliage(String path, boolean bush) {
        return citrusName(path) && (bush || path.endsWith("_tree"));
    }

    /**
     * Splits on '_' and '/' so only whole words count: "orange_tulip" matches, "oranges" does not.
     */
    static boolean citrusName(String path) {
        for (String part : path.split("[_/]")) {
            switch (part) {
                case "citrus", "lemon", "lime", "orange", "grapefruit",
                     "mandarin", "tangerine", "citron", "kumquat", "pomelo" -> {
                    return true;
                }
                default -> {
                }
            }
        }
        return false;
    }

    static boolean isWoodySprite(String path) {
        return path.endsWith("_log") || path.endsWith("_wood")
                || path.endsWith("_bark") || path.contains("_log_")
                || path.contains("_bark_");
    }

    /**
     * Flowers use an on/off switch from the details config; the other types use continuous
     * strengths. Unlisted types get 0, and a setting of 0 makes the final amount 0.
     */
    static double amount(VegetationType type, BlockState state, BlockPos pos,
                                 double exposure, RuntimeSettings runtime) {
        double setting = switch (type) {
            case FLOWER -> WinterEffectsConfig.runtime().details().dormantFlowers() ? 1 : 0;
            case GRASS_FERN, REED -> runtime.grassStrength();
            case CITRUS_LEAVES -> runtime.evergreenStrength();
            case VINE_SHRUB -> runtime.vineAndShrubStrength();
            case SAPLING -> runtime.saplingStrength();
            default -> 0;
        };
        return amount(exposure, SeasonalTiming.strength(state, pos), setting);
    }

    /**
     * The setting is eased by 1 - (1 - s)^3. For example, s = 0.5 gives inverse 0.5 and factor
     * 0.875, so middle settings already act strongly; s = 1 gives 1.
     */
    static double amount(double exposure, double season, double setting) {
        double inverse = 1 - setting;
        return exposure * seasonalFade(season) * (1 - inverse * inverse * inverse);
    }

    /**
     * A colour of -1 means the block has no tint and is treated as white. Untinted flowers go from
     * white toward a dull brown by 0.82 × amount. Other types are muted first and then pulled
     * toward their target by 0.9 × amount.
     */
    static int color(VegetationType type, int color, double amount) {
        if (amount <= 0) return color;
        if (type == VegetationType.FLOWER) {
            return color == -1
                    ? WinterColorizer.mix(0xFFFFFF, 0x766D63, 0.82 * amount)
                    : muted(color, amount);
        }
        int target = switch (type) {
            case GRASS_FERN -> 0xBBAE90;
            case REED -> 0xB1A17D;
            case CITRUS_LEAVES -> 0x879681;
            default -> 0xA0A58E;
        };
        return WinterColorizer.mix(muted(color == -1 ? 0xFFFFFF : color, amount), target, amount * 0.90);
    }

    /**
     * Smoothstep over season 0.28 to 1: values at or below 0.28 give 0, and 1 gives 1. For
     * example, season 0.64 gives (0.36/0.72) = 0.5, and 0.5 × 0.5 × (3 - 1) = 0.5.
     */
    static double seasonalFade(double season) {
        double value = Math.clamp((season - 0.28) / 0.72, 0, 1);
        return value * value * (3 - 2 * value);
    }

    /**
     * Dithers between stages. amount 0.7 gives place 1.4, level 1, and stage 2 wherever the column
     * hash is below 0.4. The hash uses only x and z, so every block in a column shares a stage.
     * amount 1 always gives 2.
     */
    static int stage(BlockPos pos, double amount) {
        double place = amount * 2;
        int level = (int) place;
        return level + (WinterPattern.hash(pos.getX(), pos.getZ(), 0x13C) < place - level ? 1 : 0);
    }

    /**
     * Takes luminance with Rec. 709 weights (they sum to 1) and builds a warm grey. White gives
     * grey 205 and target (214, 208, 202); black gives (26, 20, 14), so every channel stays within
     * 0 to 255. + binds tighter than <<, which binds tighter than |.
     */
    static int muted(int color, double amount) {
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        double light = 0.2126 * red + 0.7152 * green + 0.0722 * blue;
        int grey = (int) (17 + 0.74 * light);
        return WinterColorizer.mix(color, grey + 9 << 16 | grey + 3 << 8 | grey - 3, amount * 0.96);
    }

    /**
     * For example, minecraft:block/poppy at stage 1 becomes
     * talritia:dormant/1/minecraft/block/poppy.
     */
    static ResourceLocation spriteId(ResourceLocation source, int stage) {
        return ResourceLocation.fromNamespaceAndPath("talritia",
                "dormant/" + stage + "/" + source.getNamespace() + "/" + source.getPath());
    }
}
