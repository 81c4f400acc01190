/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The client's level: blocks kept in a map, chunks the host loads and unloads, one biome, and the
 * weather and time values the host sets.
 */
public class ClientLevel implements LevelReader {
    private static final int MIN_SECTION = 0;
    private static final int SECTIONS = 8;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final ResourceKey<ClientLevel> dimension;
    private final DimensionType dimensionType;
    private final ChunkSource chunkSource = new ChunkSource();
    private final LevelData levelData = new LevelData();
    private final DimensionSpecialEffects effects = new DimensionSpecialEffects(DimensionSpecialEffects.SkyType.NORMAL);
    public Holder<Biome> biome;
    public float rainLevel;
    public float thunderLevel;
    public long dayTime;
    public long gameTime;

    public ClientLevel(ResourceLocation dimension, DimensionType type, Holder<Biome> biome) {
        this.dimension = new ResourceKey<>(dimension);
        this.dimensionType = type;
        this.biome = biome;
    }

    public ResourceKey<ClientLevel> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    public DimensionSpecialEffects effects() { return effects; }

    public LevelData getLevelData() { return levelData; }

    public ChunkSource getChunkSource() { return chunkSource; }

    public List<AbstractClientPlayer> players() { return players; }

    public int getMinSection() { return MIN_SECTION; }

    public int getSectionsCount() { return SECTIONS; }

    public int getMinBuildHeight() { return MIN_SECTION << 4; }

    public int getMaxBuildHeight() { return (MIN_SECTION + SECTIONS) << 4; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    /** Stores the block and tells the renderer, as a block update from the server does. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        blocks.put(pos.asLong(), state);
        setBlocksDirty(pos, old, state);
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.levelRenderer != null)
            minecraft.levelRenderer.setSectionDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk loadChunk(int x, int z) {
        LevelChunk chunk = chunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk(this, new ChunkPos(x, z)));
        onChunkLoaded(chunk.getPos());
        return chunk;
    }

    public void onChunkLoaded(ChunkPos pos) {
    }

    public void unload(LevelChunk chunk) {
        chunks.remove(chunk.getPos().toLong());
    }

    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }

    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** One above the highest block that blocks motion or holds fluid. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Ignores the type and scans the column; Minecraft reads the stored heightmap for that
        // type.
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (!state.getCollisionShape(this, null).isEmpty() || !state.getFluidState().isEmpty()) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** True when no block that stops light stands above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) return false;
        }
        return true;
    }

    /** Sky light is 15 under open sky and 0 below a roof; block light falls by one per block. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Worked out on each call, with block light falling by distance through anything;
        // Minecraft reads the values its light engine stores, where walls stop light.
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        int light = 0;
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission <= light) continue;
            BlockPos source = BlockPos.of(entry.getKey());
            int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY())
                    + Math.abs(source.getZ() - pos.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    /**
     * Ignores the partial tick; Minecraft blends the previous and current rain level by it, and
     * thunder likewise.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }

    public float getThunderLevel(float partialTick) { return thunderLevel * rainLevel; }

    /**
     * Always 0; Minecraft counts this down after lightning.
     */
    public int getSkyFlashTime() { return 0; }

    public long getDayTime() { return dayTime; }

    public long getGameTime() { return gameTime; }

    public void tick() {
        gameTime++;
        dayTime++;
    }

    /** 0 at noon and 0.5 at midnight, eased so the sun lingers near noon. */
    public float getTimeOfDay(float partialTick) {
        double day = (dayTime % 24000L) / 24000.0 - 0.25;
        day -= Math.floor(day);
        double eased = 0.5 - Math.cos(day * Math.PI) / 2;
        return (float) ((day * 2 + eased) / 3);
    }

    /** Full moon on the first night, new moon four nights later. */
    public float getMoonBrightness() {
        int phase = (int) (dayTime / 24000L % 8L);
        return 1 - Math.min(phase, 8 - phase) * 0.25f;
    }

    /** Blue by day, black at night. */
    public Vec3 getSkyColor(Vec3 camera, float partialTick) {
        // A fixed blue scaled by time; Minecraft's sky colour also follows the biome, rain,
        // thunder and flashes.
        double light = Math.clamp(Math.cos(getTimeOfDay(partialTick) * Math.PI * 2) * 2 + 0.5, 0, 1);
        return new Vec3(0.47 * light, 0.65 * light, 1.0 * light);
    }

    public Vec3 getCloudColor(float partialTick) {
        double light = Math.clamp(Math.cos(getTimeOfDay(partialTick) * Math.PI * 2) * 2 + 0.5, 0.1, 1);
        return new Vec3(light, light, light);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch,
                RandomSource.create(), x, y, z));
    }

    public final class ChunkSource {
        public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
            // Ignores status and load, giving null for a chunk not held; Minecraft's client cache
            // gives an empty chunk when load is true.
            return chunks.get(ChunkPos.asLong(x, z));
        }
    }

    public static final class LevelData {
        public float getHorizonHeight(ClientLevel level) { return 63; }
    }
}
