/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A loaded 16x16 column of the client level. */
public class LevelChunk {
    private final ClientLevel level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(ClientLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(this, (level.getMinSection() + i) << 4);
        }
    }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection[] getSections() { return sections; }

    public BlockState getBlockState(BlockPos position) { return level.getBlockState(position); }

    /** Takes local or world coordinates; only the low four bits are used. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, pos.getMinBlockX() + (x & 15), pos.getMinBlockZ() + (z & 15)) - 1;
    }
}
