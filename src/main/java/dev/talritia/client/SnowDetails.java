/*
 * Decides whether a non-vanilla block looks like a building part that may hold snow, by matching
 * its registry path against an include pattern and an exclude pattern, caching the result per
 * block. It also checks whether a baked quad is steep enough, and has a suitable texture, to count
 * as a snowy slope.
 */
package dev.talritia.client;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Name and geometry predicates for snow on modded decorative blocks. */
final class SnowDetails {
    // Path tokens of building parts that may carry snow, and of functional blocks that must not.
    private static final Pattern BUILD = Pattern.compile("(^|[/_])(roof|roofs|awning|eave|gable|slope|shingles?|fence|wall|railings?|banister|balustrade|newel|post|gate|balcony|bridge|pier|platform|stairs?|beam|corbel|ledge|sill|parapet|coping|arch|pillar|column|bracket|trim|mantel|deck|canopy|bench|table|chair|stool|desk|counter|shelf|pergola|trellis|trapdoor|shutter)([/_]|$)");
    /**
     * A token counts only when bounded by the start, the end, '/' or '_'. So oak_roof_slab matches
     * roof, roofing does not match, and stone_lamp_post is rejected because lamp overrides post.
     */
    private static final Pattern AVOID = Pattern.compile("(^|[/_])(machine|controller|motor|generator|engine|tank|furnace|stove|lamp|light|sign|torch|redstone|wire|storage|crafter|fan|window|screen|monitor|clock|banner|piston|copycat|facade|portal|cable|pipe|chest|sensor|switch|button)([/_]|$)");
    private static final ConcurrentHashMap<Block, Boolean> TYPES = new ConcurrentHashMap<>();

    private SnowDetails() {
    }

    static boolean decor(BlockState state) {
        return TYPES.computeIfAbsent(state.getBlock(), block -> decor(BuiltInRegistries.BLOCK.getKey(block)));
    }

    static boolean decor(ResourceLocation id) {
        // Vanilla blocks are never treated as decor here.
        if (id == null || id.getNamespace().equals("minecraft")) {
            return false;
        }
        String path = id.getPath();
        return BUILD.matcher(path).find() && !AVOID.matcher(path).find();
    }

    static boolean slope(BakedQuad quad) {
        float rise = RoofSnow.rise(quad);
        // The rise comes from RoofSnow.rise; quads outside 0.41 to 0.99999 are not slopes.
        if (rise < 0.41F || rise > 0.99999F) {
            return false;
        }
        String texture = quad.getSprite().contents().name().getPath();
        // Sprites whose path mentions glass, chain or rope are excluded even when their rise
        // qualifies.
        return !texture.contains("glass") && !texture.contains("chain") && !texture.contains("rope");
    }
}
