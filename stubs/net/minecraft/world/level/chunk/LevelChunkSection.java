/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-block-high slice of a chunk, read straight from the level's block map. */
public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int bottomY;

    LevelChunkSection(LevelChunk chunk, int bottomY) {
        this.chunk = chunk;
        this.bottomY = bottomY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + (x & 15), bottomY + (y & 15),
                chunk.getPos().getMinBlockZ() + (z & 15)));
    }

    public boolean hasOnlyAir() { return !maybeHas(state -> !state.isAir()); }

    public boolean maybeHas(Predicate<BlockState> test) {
        for (int i = 0; i < 4096; i++) if (test.test(getBlockState(i & 15, i >> 8, i >> 4 & 15))) return true;
        return false;
    }
}
