/*
 * Maps block states to a VegetationType using block classes, tags, registry-path keywords and
 * configured include, exclude and keyword lists, and caches the result per Block. classify
 * memoises classifyUncached, so config changes show only after clearCache. Tropical biome checks
 * work from a position or from a biome id, and canForceTintWholeModel says whether a
 * classified type may have its whole model tinted.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DeadBushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class VegetationClassifier {
    /**
     * Keyed by Block, not state, so every state of a block shares the type computed from whichever
     * state was classified first.
     */
    private static final ConcurrentMap<Block, VegetationType> CACHE = new ConcurrentHashMap<>();

    private VegetationClassifier() {
    }

    public static VegetationType classify(BlockState state) {
        return CACHE.computeIfAbsent(state.getBlock(), key -> classifyUncached(state));
    }

    /**
     * Needed whenever the keyword or include lists change, because cached types were computed from
     * the old settings.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /** True when the biome's path contains a configured tropical biome keyword. */
    public static boolean isTropicalBiome(BlockAndTintGetter level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        Holder<Biome> biome = null;
        // Getters that are not LevelReaders fall back to the client's current level; with no
        // client level the result is false.
        if (level instanceof LevelReader reader) {
            biome = reader.getBiome(pos);
        } else {
            Minecraft client = Minecraft.getInstance();
            ClientLevel clientLevel = client == null ? null : client.level;
            if (clientLevel != null) {
                biome = clientLevel.getBiome(pos);
            }
        }
        if (biome == null) {
            return false;
        }

        // A biome without a registry key gives an empty name, which no non-blank keyword matches.
        String biomeName = biome.unwrapKey()
                .map(key -> key.location().getPath().toLowerCase(Locale.ROOT))
                .orElse("");
        return containsAny(biomeName, WinterConfig.runtime().tropicalBiomeKeywords());
    }

    public static boolean isTropicalBiomeId(String biomeId) {
        if (biomeId == null || biomeId.isBlank()) {
            return false;
        }
        return containsAny(biomeId.toLowerCase(Locale.ROOT), WinterConfig.runtime().tropicalBiomeKeywords());
    }

    /**
     * Refused for NONE, for types WinterDormancy covers, for tropical types while winterized
     * tropics are off, and for bamboo.
     */
    public static boolean canForceTintWholeModel(BlockState state, VegetationType type) {
        if (type == VegetationType.NONE || WinterDormancy.appliesTo(type)) {
            return false;
        }
        if (type == VegetationType.TROPICAL && !WinterConfig.runtime().winterizedTropics()) {
            return false;
        }
        return !isBambooPlant(blockPath(state));
    }

    private static VegetationType classifyUncached(BlockState state) {
        Block block = state.getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return VegetationType.NONE;
        }

        String fullId = id.toString().toLowerCase(Locale.ROOT);
        String path = id.getPath().toLowerCase(Locale.ROOT);
        RuntimeSettings settings = WinterConfig.runtime();
        // forceExclude matches the full namespace:path id and wins over every later rule,
        // including forceInclude.
        if (settings.forceExclude().contains(fullId)) {
            return VegetationType.NONE;
        }

        boolean hardInclude = settings.forceInclude().contains(fullId);
        boolean tropical = containsAny(path, settings.tropicalKeywords());
        boolean evergreen = containsAny(path, settings.evergreenKeywords());
        // Tropical-keyword blocks that are neither force-included nor allowed by the
        // winterized-tropics setting.
        boolean blockedTropical = !hardInclude && tropical && !settings.winterizedTropics();

        // Citrus foliage is checked first, then leaves, then flowers.
        boolean leafMaterial = isLeaves(state, block, path);
        // Citrus foliage is checked before the generic leaf rules, since it may also be leaf
        // material.
        if (WinterDormancy.citrusFoliage(path, leafMaterial)) {
            return blockedTropical ? VegetationType.TROPICAL : VegetationType.CITRUS_LEAVES;
        }
        if (leafMaterial) {
            // Leaves with a tropical keyword return TROPICAL whatever the winterized-tropics
            // setting is, unlike the branches below.
            if (!hardInclude && tropical) {
                return VegetationType.TROPICAL;
            }
            if (!hardInclude && evergreen) {
                return VegetationType.EVERGREEN_LEAVES;
            }
            return VegetationType.DECIDUOUS_LEAVES;
        }
        if (WinterDormancy.isFlower(state, path)) {
            return blockedTropical ? VegetationType.NONE : VegetationType.FLOWER;
        }
        // Must come before isHardExcluded, whose "bamboo" substring would otherwise give NONE;
        // bamboo becomes REED only when force-included or tropical and winterized.
        if (isBambooPlant(path)) {
            return !hardInclude && (!tropical || !settings.winterizedTropics())
                    ? VegetationType.NONE : VegetationType.REED;
        }
        // forceInclude ids that reached this point become DECIDUOUS_LEAVES before the crop and
        // keyword exclusions apply.
        if (hardInclude) {
            return VegetationType.DECIDUOUS_LEAVES;
        }

        if (block instanceof CropBlock || block instanceof DeadBushBlock || isHardExcluded(path)) {
            return VegetationType.NONE;
        }

        if (block instanceof SugarCaneBlock
                || path.equals("sugar_cane")
                || (block instanceof BushBlock && (path.contains("reed") || path.contains("cattail")
                        || path.contains("sedge") || path.endsWith("_rush")))) {
            return blockedTropical ? VegetationType.TROPICAL : VegetationType.REED;
        }

        if (block instanceof SaplingBlock || path.contains("sapling")) {
            if (blockedTropical) {
                return VegetationType.TROPICAL;
            }
            return evergreen ? VegetationType.EVERGREEN_LEAVES : VegetationType.SAPLING;
        }

        if (path.contains("grass") || path.contains("fern") || path.contains("moss_carpet")) {
            return blockedTropical ? VegetationType.TROPICAL : VegetationType.GRASS_FERN;
        }

        // Any BushBlock left over lands here, so this catch-all must stay after the reed, sapling
        // and grass checks.
        if (path.contains("vine") || path.contains("shrub") || path.contains("bush")
                || path.contains("hedge") || path.contains("bramble")
                || path.contains("groundcover") || path.contains("liana") || path.contains("rattan")
                || block instanceof BushBlock) {
            return blockedTropical ? VegetationType.TROPICAL : VegetationType.VINE_SHRUB;
        }

        return VegetationType.NONE;
    }

    private static boolean isLeaves(BlockState state, Block block, String path) {
        return block instanceof LeavesBlock
                || state.is(BlockTags.LEAVES)
                || path.contains("leaves")
                || path.endsWith("_leaf")
                || path.startsWith("leaf_")
                || path.contains("foliage")
                || path.contains("needles")
                || path.contains("needle_leaves")
                || path.contains("frond");
    }

    static boolean isBambooPlant(BlockState state) {
        return isBambooPlant(blockPath(state));
    }

    /**
     * Exact matches only, so modded bamboo variants do not count here.
     */
    private static boolean isBambooPlant(String path) {
        return path.equals("bamboo") || path.equals("bamboo_sapling");
    }

    private static boolean isHardExcluded(String path) {
        return path.contains("cactus") || path.contains("crop")
                || path.contains("wheat") || path.contains("carrot") || path.contains("potato")
                || path.contains("beetroot") || path.contains("nether_wart") || path.contains("cocoa")
                || path.contains("bamboo") || path.contains("mushroom") || path.contains("fungus")
                || path.contains("coral") || path.contains("seagrass") || path.contains("lily_pad")
                || path.contains("kelp") || path.contains("flower") || path.contains("torchflower")
                || path.contains("pitcher") || path.contains("melon") || path.contains("pumpkin");
    }

    private static String blockPath(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
    }

    /**
     * Blank keywords are skipped; matching is case-sensitive, so callers lowercase the value
     * first.
     */
    private static boolean containsAny(String value, Iterable<String> needles) {
        for (String needle : needles) {
            if (!needle.isBlank() && value.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
