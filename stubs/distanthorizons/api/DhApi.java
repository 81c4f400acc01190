/* Stand-in for the Distant Horizons mod's API (not available here): only what the bridge calls. */
package distanthorizons.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Takes a hook that recolours LOD blocks, and rebuilds LOD data on request. */
public final class DhApi {
    private static BlockColorHook hook;
    private static int rebuilds;

    private DhApi() {}

    public static void setBlockColorHook(BlockColorHook value) { hook = value; }

    /** Drops the built LOD data so it is built again with the current colours. */
    public static void clearRenderData() { rebuilds++; }

    public static int rebuilds() { return rebuilds; }

    /** The colour a LOD block is drawn with: the hook's answer, or the tint itself without a hook. */
    public static int lodColor(BlockState state, BlockPos pos, int tint, String biomeId, String dimensionId) {
        return hook == null ? tint : hook.color(state, pos, tint, biomeId, dimensionId);
    }

    @FunctionalInterface
    public interface BlockColorHook {
        int color(BlockState state, BlockPos pos, int tint, String biomeId, String dimensionId);
    }
}
