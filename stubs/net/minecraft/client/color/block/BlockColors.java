/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The colour provider registered for each block. */
public class BlockColors {
    private final Map<Block, BlockColor> blockColors = new IdentityHashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block block : blocks) blockColors.put(block, color);
    }

    /** -1 (untinted) when the block has no provider. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor color = blockColors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
