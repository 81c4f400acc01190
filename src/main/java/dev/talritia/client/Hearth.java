/*
 * Tracks heat from fires, furnaces and similar blocks per loaded chunk so the landscape can melt
 * snow around them. scan finds heat sources section by section through the cached classification
 * in radius. radiate spreads warmth to positions within three blocks that have a clear line to the
 * source. publish swaps the result into the shared map and invalidates every position whose warmth
 * changed. at, surface and near read that map, and melted turns a warmth into a per-column yes or
 * no. Both maps are static and concurrent, so scans and lookups share one state.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Heat from fires, furnaces and similar blocks: which blocks around a chunk are
 * warm enough to melt snow and ice, and how warm they are.
 */
final class Hearth {
    /** How far heat projects, in blocks. */
    static final int RANGE = 3;

    /** Cached heat radius per block state. */
    private static final Map<BlockState, Float> RADII = new ConcurrentHashMap<>();

    /** Heat per chunk: chunk -> block position -> warmth. */
    private static final Map<Long, Long2FloatOpenHashMap> HEAT = new ConcurrentHashMap<>();

    static void clear() {
        // Only recorded heat is dropped; cached radii per state stay.
        HEAT.clear();
    }

    static float radius(BlockState state) {
        if (state.isAir()) {
            return 0.0F;
        }
        // classify runs once per distinct state; later calls are map lookups.
        return RADII.computeIfAbsent(state, Hearth::classify);
    }

    /**
     * Heat radius of a block state. Fluid-logged or unlit blocks give none;
     * vanilla campfires, fires, furnaces, lava cauldrons and magma blocks have
     * fixed radii; modded blocks count only when their name suggests a heat
     * source.
     */
    private static float classify(BlockState state) {
        Block block = state.getBlock();
        // The and binds first: fluid-logged states, and states whose LIT property is false, give
        // no heat. States without LIT go on to the checks below.
        if (!state.getFluidState().isEmpty() || state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT)) {
            return 0.0F;
        }
        if (block instanceof CampfireBlock) {
            return 3.5F;
        }
        if (block instanceof BaseFireBlock) {
            return 3.1F;
        }
        if (block instanceof AbstractFurnaceBlock) {
            return 2.65F;
        }
        if (state.is(Blocks.LAVA_CAULDRON)) {
            return 2.75F;
        }
        if (state.is(Blocks.MAGMA_BLOCK)) {
            return 1.65F;
        }
        // other vanilla blocks give no heat; modded ones are judged by name
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Vanilla blocks not matched above end here with no heat.
        if (id == null || id.getNamespace().equals("minecraft")) {
            return 0.0F;
        }
        String name = id.getPath();
        if (!(name.contains("fireplace") || name.contains("fire_pit") || name.contains("firepit")
                || name.contains("campfire") || name.contains("brazier") || name.contains("hearth")
                || name.endsWith("stove") || name.endsWith("oven") || name.endsWith("kiln")
                || name.endsWith("furnace") || name.endsWith("heater"))) {
            return 0.0F;
        }
        // the first on/off style property decides; without one, bright blocks count
        for (Property<?> property : state.getProperties()) {
            // The first property with one of these names decides. Its value is compared with
            // Boolean.TRUE, so a non-boolean property with such a name gives 0.
            switch (property.getName()) {
                case "lit", "burning", "active", "heated", "fired" -> {
                    return Boolean.TRUE.equals(state.getValue(property)) ? 3.0F : 0.0F;
                }
                default -> {
                }
            }
        }
        // A named heat source with no on/off property counts only if it emits light of 10 or more.
        return state.getLightEmission() >= 10 ? 2.8F : 0.0F;
    }

    /**
     * Whether any chunk within {@link #RANGE} blocks of the column at
     * {@code x}, {@code z} has heat recorded.
     */
    static boolean near(int x, int z) {
        if (HEAT.isEmpty()) {
            return false;
        }
        // Subtraction binds before the shift, and the arithmetic shift floors negatives. For
        // example, x = 14 checks chunks 0 and 1, and x = -1 checks chunks -1 and 0.
        for (int chunkX = x - RANGE >> 4; chunkX <= x + RANGE >> 4; chunkX++) {
            for (int chunkZ = z - RANGE >> 4; chunkZ <= z + RANGE >> 4; chunkZ++) {
                if (HEAT.containsKey(ChunkPos.asLong(chunkX, chunkZ))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Strongest recorded warmth at this block; 0 when melting or snow cover is turned off. */
    static float at(BlockPos pos) {
        // Both the melt setting and snow cover must be on, or every position reads as cold.
        if (HEAT.isEmpty() || !WinterEffectsConfig.runtime().landscape().melt() || !WinterEffectsConfig.runtime().snowCover()) {
            return 0.0F;
        }
        int x = pos.getX();
        int z = pos.getZ();
        float warmth = 0.0F;
        for (int chunkX = (x - RANGE) >> 4; chunkX <= (x + RANGE) >> 4; chunkX++) {
            for (int chunkZ = (z - RANGE) >> 4; chunkZ <= (z + RANGE) >> 4; chunkZ++) {
                Long2FloatOpenHashMap map = HEAT.get(ChunkPos.asLong(chunkX, chunkZ));
                // Keys are whole block positions. radiate writes past its own chunk's edges, so
                // the same position can appear in several chunk maps, and the strongest value
                // wins. Absent keys read as 0.
                if (map != null) warmth = Math.max(warmth, map.get(pos.asLong()));
            }
        }
        return warmth;
    }

    /** Warmth on a surface: the greater of the warmth at {@code pos} and the block above it. */
    static float surface(BlockPos pos) {
        // quick exit when no heat is recorded anywhere
        return HEAT.isEmpty() ? 0.0F : Math.max(at(pos), at(pos.above()));
    }

    /**
     * How warm it is at {@code distance} from a source with the given radius,
     * fading smoothly toward the source's radius.
     */
    static float warmth(double distance, float source) {
        if (source <= 0.0F) {
            return 0.0F;
        }
        // For example, a campfire's 3.5 at distance 1 passes 2.5/2.03, about 1.23. At a distance
        // equal to the radius it passes 0.
        return (float) WinterAir.smooth((source - distance) / (source * 0.58D));
    }

    /**
     * Whether {@code warmth} melts the column at {@code pos}: it must exceed a
     * threshold that varies stably per column.
     */
    static boolean melted(BlockPos pos, float warmth) {
        // The threshold depends only on x and z, so every height in a column shares it. It is 0.20
        // plus 0.58 times the column's hash.
        return warmth > 0.0F
                && warmth > 0.20D + 0.58D * WinterPattern.hash(pos.getX(), pos.getZ(), 1303);
    }

    /** Recomputes the heat emitted by one chunk's blocks and publishes it. */
    static void scan(ClientLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        Long2FloatOpenHashMap found = new Long2FloatOpenHashMap();
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos base = new BlockPos.MutableBlockPos();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // maybeHas tests the section's palette, so sections with no possible heat source skip
            // the 4096-block loop.
            if (!section.hasOnlyAir() && section.maybeHas(state -> radius(state) > 0.0F)) {
                for (int j = 0; j < 4096; ++j) {
                    // The index packs x in the low four bits, z in the next four and y above them.
                    int x = j & 15;
                    int z = j >> 4 & 15;
                    int y = j >> 8;
                    BlockState state = section.getBlockState(x, y, z);
                    float radius = radius(state);
                    if (radius == 0.0F) {
                        continue;
                    }
                    // Addition binds before the shift and the shift before the or. The or works as
                    // addition because chunk and section origins are multiples of 16.
                    base.set(pos.getMinBlockX() | x, level.getMinSection() + i << 4 | y, pos.getMinBlockZ() | z);
                    // magma only counts within five blocks of the top of its column
                    if (!state.is(Blocks.MAGMA_BLOCK) || base.getY() + 5 >= chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z)) {
                        radiate(level, base, radius, found);
                    }
                }
            }
        }
        // An empty result is still published so a chunk that lost its sources drops its entry.
        publish(level, pos.toLong(), found);
    }

    static void remove(ClientLevel level, long chunkKey) {
        // Publishing an empty map removes the chunk's entry and invalidates every position it had
        // recorded.
        publish(level, chunkKey, new Long2FloatOpenHashMap());
    }

    /** Stores a chunk's heat and invalidates every position whose warmth changed. */
    private static void publish(ClientLevel level, long chunkKey, Long2FloatOpenHashMap found) {
        // An empty map is removed rather than stored, so HEAT only holds chunks with heat and
        // isEmpty stays a valid quick test. previous is the replaced map or null.
        Long2FloatOpenHashMap previous = found.isEmpty() ? HEAT.remove(chunkKey) : HEAT.put(chunkKey, found);
        // An unchanged map skips all invalidation. A null previous never equals, so a new chunk
        // falls through to the loops.
        if (found.equals(previous)) {
            return;
        }
        if (previous != null) {
            for (long position : previous.keySet()) {
                // Positions that lost all warmth from this chunk are invalidated here. The loop
                // below covers new and changed values.
                if (!found.containsKey(position)) {
                    WinterLandscape.invalidate(position);
                }
            }
        }
        for (long position : found.keySet()) {
            if (previous == null || previous.get(position) != found.get(position)) {
                WinterLandscape.invalidate(position);
            }
        }
    }

    /** Spreads a source's warmth to nearby blocks with an unobstructed line to it,
     *  keeping the highest value per block. Negligible warmth is skipped before
     *  the line is traced. */
    private static void radiate(ClientLevel level, BlockPos source, float radius,
                                Long2FloatOpenHashMap found) {
        BlockPos.MutableBlockPos target = source.mutable();
        BlockPos.MutableBlockPos sample = source.mutable();
        for (int dx = -RANGE; dx <= RANGE; ++dx) {
            for (int dz = -RANGE; dz <= RANGE; ++dz) {
                for (int dy = -RANGE; dy <= RANGE; ++dy) {
                    // The 1.35 weight on height shortens reach vertically. A block directly above
                    // the source is about 1.16 away.
                    double distance = Math.sqrt(dx * dx + dz * dz + 1.35D * dy * dy);
                    float warmth = warmth(distance, radius);
                    // Very faint warmth is dropped before the costlier chunk and line checks.
                    if (warmth < 0.025F) {
                        continue;
                    }
                    target.setWithOffset(source, dx, dy, dz);
                    if (!level.hasChunkAt(target)) {
                        continue;
                    }
                    boolean blocked = false;
                    // Samples are taken at twice the largest axis offset and rounded to blocks.
                    // For dx = 3, the samples land on offsets 1, 1, 2, 2 and 3, and the last one
                    // equals the target and is skipped.
                    int steps = 2 * Math.max(Math.abs(dy), Math.max(Math.abs(dx), Math.abs(dz)));
                    for (int step = 1; step < steps; ++step) {
                        double scale = step / (double) steps;
                        sample.setWithOffset(source, (int) Math.round(scale * dx), (int) Math.round(scale * dy),
                                (int) Math.round(scale * dz));
                        // The source and target blocks themselves must not count as obstacles, or
                        // a solid furnace would block its own heat.
                        if (sample.equals(source) || sample.equals(target)) {
                            continue;
                        }
                        // A line that passes through an unloaded chunk is treated as blocked.
                        if (!level.hasChunkAt(sample)) {
                            blocked = true;
                            break;
                        }
                        BlockState state = level.getBlockState(sample);
                        // Air never blocks. Other blocks block when they have a full collision
                        // shape or hold fluid.
                        if (!state.isAir() && (state.isCollisionShapeFullBlock(level, sample) || !state.getFluidState().isEmpty())) {
                            blocked = true;
                            break;
                        }
                    }
                    // Absent entries read as 0, so the first positive warmth is stored, and later
                    // sources only raise a position's value.
                    if (!blocked && warmth > found.get(target.asLong())) {
                        found.put(target.asLong(), warmth);
                    }
                }
            }
        }
    }

    private Hearth() {
    }
}
