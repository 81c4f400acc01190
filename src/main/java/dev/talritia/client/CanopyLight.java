/*
 * Raises the sky light on log faces whose path to open sky runs through leafy blocks that count as
 * bare winter branches. scan records a vertical span for each chunk column in CROWNS, running from
 * the top motion-blocking bare block down through air, bare blocks and thin snow, and invalidates
 * the sections whose span changed. inspect traces every face of a log except the bottom one,
 * checking underBare first, and packs a sky level per face into the model data. apply then swaps
 * the matching quads for copies with raised vertex sky light, cached per quad and level.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Raises the sky light baked into wood faces whose light path runs through bare winter branches.
 *
 * <p>Crown columns are recovered from the chunk heightmap; log faces that see the sky through
 * bare branches get a per-direction sky level in their model data, and only those quad faces
 * are post-processed.</p>
 */
final class CanopyLight {
    /** One sky-light nibble per face direction. */
    private static final ModelProperty<Integer> SKY = new ModelProperty<>();
    /**
     * Kept once because Direction.values() returns a new array on every call.
     */
    private static final Direction[] FACES = Direction.values();
    /**
     * Adjusted quads keyed by the original quad and its sky level; apply clears it once it holds
     * more than 4096 entries, and reload empties it.
     */
    private static final ConcurrentHashMap<Key, BakedQuad> CACHE = new ConcurrentHashMap<>();

    /** Cache key: the original quad plus the sky level applied to it. */
    private record Key(BakedQuad original, int sky) {
    }

    /**
     * One entry per chunk column: crown top in the high 16 bits, lowest bare level in the low
     * 16 bits. A zero entry means "not a winter-crown column".
     */
    private static final ConcurrentHashMap<Long, int[]> CROWNS = new ConcurrentHashMap<>();

    static void clearColumns() {
        CROWNS.clear();
    }

    static boolean tracked(long chunk) {
        return CROWNS.containsKey(chunk);
    }

    static void drop(long chunk) {
        CROWNS.remove(chunk);
    }

    /**
     * Rebuilds the crown spans for one chunk from its MOTION_BLOCKING heightmap, storing the array
     * only when at least one column qualifies and otherwise removing the chunk's entry.
     */
    static void scan(ClientLevel level, LevelChunk chunk) {
        var pos = chunk.getPos();
        var cursor = new BlockPos.MutableBlockPos();
        int[] columns = null;
        for (int n = 0; n < 256; n++) {
            int x = pos.getMinBlockX() + (n & 15);
            int z = pos.getMinBlockZ() + (n >> 4);
            int first = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            if (first <= level.getMinBuildHeight()) continue;

            cursor.set(x, first, z);
            BlockState state = chunk.getBlockState(cursor);
            // A partial snow layer on top is stepped over, so the check looks at the block
            // underneath, such as a leaf below a thin snow cap.
            if (state.is(Blocks.SNOW) && state.getValue(SnowLayerBlock.LAYERS) < 8) {
                cursor.setY(--first);
                state = chunk.getBlockState(cursor);
            }
            if (!bare(level, cursor, state)) continue;

            // Extends the span down over at most 40 blocks while it finds air, bare blocks or
            // partial snow, and stops at the first other block; low keeps the last matching Y.
            int low = first;
            for (int y = first - 1; y >= Math.max(first - 40, level.getMinBuildHeight()); y--) {
                cursor.setY(y);
                BlockState lower = chunk.getBlockState(cursor);
                if (lower.isAir()
                        || bare(level, cursor, lower)
                        || (lower.is(Blocks.SNOW) && lower.getValue(SnowLayerBlock.LAYERS) < 8)) {
                    low = y;
                } else
                    break;
            }
            if (columns == null) columns = new int[256];
            // Packs the span: first 75 and low 62 give 75 << 16 | 62 = 0x004B003E, and low is
            // masked so a negative Y cannot spill into the top half.
            columns[n] = first << 16 | low & 0xFFFF;
        }
        // put and remove both return the previous array, so old is what the last scan recorded;
        // equal arrays, or two nulls, mean no span changed.
        int[] old = columns == null ? CROWNS.remove(pos.toLong()) : CROWNS.put(pos.toLong(), columns);
        if (Arrays.equals(old, columns)) return;

        // Invalidate the sections spanned by the old and new crowns, including the neighbouring
        // column across a chunk edge.
        for (int n = 0; n < 256; n++) {
            int before = old == null ? 0 : old[n];
            int after = columns == null ? 0 : columns[n];
            if (before == after) continue;
            for (int range : new int[]{before, after}) {
                if (range == 0) continue;
                int x = pos.getMinBlockX() + (n & 15);
                int z = pos.getMinBlockZ() + (n >> 4);
                // Sections run from the one holding low - 1 up to the one holding first, and
                // (short) restores the sign of a negative low; with low 62 and first 75 that is 61
                // >> 4 = 3 through 75 >> 4 = 4.
                for (int section = (short) range - 1 >> 4; section <= range >> 20; section++) {
                    // A single position inside each section stands for it, for example Y 49 for
                    // section 3 and Y 65 for section 4.
                    int y = (section << 4) + 1;
                    WinterLandscape.invalidate(BlockPos.asLong(x, y, z));
                    // A column on a chunk edge also invalidates the adjacent column across the
                    // border, because log faces there trace into this column.
                    if ((x & 15) == 0 || (x & 15) == 15)
                        WinterLandscape.invalidate(BlockPos.asLong(x + ((x & 15) == 0 ? -1 : 1), y, z));
                    if ((z & 15) == 0 || (z & 15) == 15)
                        WinterLandscape.invalidate(BlockPos.asLong(x, y, z + ((z & 15) == 0 ? -1 : 1)));
                }
            }
        }
    }

    /** True when pos lies inside a tracked bare crown column. */
    static boolean underBare(BlockPos pos) {
        if (CROWNS.isEmpty() || !WinterEffectsConfig.runtime().bareBranches()) return false;
        int x = pos.getX();
        int z = pos.getZ();
        int y = pos.getY();
        int[] columns = CROWNS.get(ChunkPos.asLong(x >> 4, z >> 4));
        if (columns == null) return false;
        int range = columns[(x & 15) | (z & 15) << 4];
        // (short) sign-extends the low half so spans below Y 0 compare correctly; the span is
        // inclusive at both ends.
        return range != 0 && y >= (short) range && y <= range >> 16;
    }

    /**
     * Empties the adjusted-quad cache so that later apply calls rebuild their quads.
     */
    static void reload() {
        CACHE.clear();
    }

    /** Packs a sky level per face for log faces that see the sky through bare branches. */
    static ModelData inspect(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        if (!WinterEffectsConfig.runtime().bareBranches()) return data;
        // Only log-tagged blocks pass, plus pillar blocks whose registry path ends in _log, _wood
        // or _trunk.
        if (!state.is(BlockTags.LOGS) && !(state.getBlock() instanceof RotatedPillarBlock)) return data;
        if (!state.is(BlockTags.LOGS)) {
            String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            if (!path.endsWith("_log") && !path.endsWith("_wood") && !path.endsWith("_trunk")) return data;
        }

        int packed = 0;
        // Each face except the bottom one traces from the block in front of it, and a lit face
        // stores 15 in the nibble at ordinal * 4, so a lit UP face (ordinal 1) gives 0xF0.
        for (Direction direction : FACES) {
            if (direction == Direction.DOWN) continue;
            int sky = trace(level, pos.relative(direction), true);
            if (sky > 0) packed |= sky << direction.ordinal() * 4;
        }
        return packed == 0 ? data : data.derive().with(SKY, packed).build();
    }

    /** Traces upward from start through bare branches without requiring direct exposure. */
    static int throughWood(BlockAndTintGetter level, BlockPos start) {
        return trace(level, start, false);
    }

    /**
     * A block counts as bare when it holds no fluid, is leafy, is not excluded and is judged bare
     * for its position's zone and vegetation type.
     */
    private static boolean bare(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return state.getFluidState().isEmpty()
                && WinterCanopy.isLeafy(state)
                && !WinterSurfaces.excluded(state)
                && WinterCanopy.bareBranches(
                state, pos, WinterScope.zone(level, pos), VegetationClassifier.classify(state));
    }

    /**
     * Ascends from start through air and bare winter wood until full sky light is reached.
     * Without a branch on the way, direct exposure only counts for the first air cube when a
     * bare block is adjacent to it.
     */
    private static int trace(BlockAndTintGetter level, BlockPos start, boolean requireDirect) {
        // Inside a tracked crown column the result is full light, with no walk needed.
        if (underBare(start)) return 15;
        int branch = 0;
        var cursor = start.mutable();
        try {
            // Walks up to 16 cubes when direct exposure is required and up to 11 otherwise; every
            // path returns either 15 or 0.
            for (int y = 0; y <= (requireDirect ? 15 : 10); y++) {
                BlockState state = level.getBlockState(cursor);
                if (state.isAir()) {
                    int sky = level.getBrightness(LightLayer.SKY, cursor);
                    // Full sky counts once a branch has been passed, or, when tracing directly,
                    // when the very first cube is already open and touches a bare block.
                    if (sky == 15) {
                        return branch > 0 ? 15 : requireDirect && y == 0
                                && bareAdjacentToStart(level, start) ? 15 : 0;
                    }
                    // Gives up on dark air before any branch, and when tracing indirectly also on
                    // air from the sixth cube on if no branch has been seen yet.
                    if (sky == 0 && branch == 0 || !requireDirect && y > 4 && branch == 0) return 0;
                } else if (requireDirect && y == 0 && state.is(Blocks.SNOW)
                        && state.getValue(SnowLayerBlock.LAYERS) < 8) {
                    // thin snow in the first cube is passed over
                } else if (bare(level, cursor, state))
                    branch++;
                else
                    return 0;
                cursor.move(Direction.UP);
            }
        } catch (UnsupportedOperationException ignored) {
            // The getter may not support reads at this position.
        }
        return 0;
    }

    /** True when any direct neighbour of target is a bare winter block. */
    private static boolean bareAdjacentToStart(BlockAndTintGetter level, BlockPos target) {
        for (Direction direction : FACES) {
            BlockPos pos = target.relative(direction);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && bare(level, pos, state))
                return true;
        }
        return false;
    }

    /**
     * True only for blocks that inspect marked with at least one lit face.
     */
    static boolean open(ModelData data) {
        return data.has(SKY);
    }

    static List<BakedQuad> apply(ModelData data, List<BakedQuad> generals) {
        Integer packed = data.get(SKY);
        // Returns the input list itself when nothing applies; the list is copied only when the
        // first quad needs replacing, and unchanged quads keep their places.
        if (packed == null || generals.isEmpty()) return generals;
        if (CACHE.size() > 4096) CACHE.clear();
        List<BakedQuad> result = null;
        for (int n = 0; n < generals.size(); n++) {
            BakedQuad general = generals.get(n);
            // Reads this face's nibble, so packed 0xF0 gives 15 for UP quads and 0 for every other
            // face.
            int sky = packed >>> general.getDirection().ordinal() * 4 & 15;
            if (sky == 0) continue;
            if (result == null) result = new ArrayList<>(generals);
            result.set(n, CACHE.computeIfAbsent(new Key(general, sky), CanopyLight::adjust));
        }
        return result == null ? generals : result;
    }

    private static BakedQuad adjust(Key key) {
        BakedQuad original = key.original();
        int[] vertices = original.getVertices().clone();
        // Each of the four vertices spans length / 4 ints, and index 6 within a vertex holds its
        // packed lightmap value in the block vertex layout.
        for (int n = 6; n < vertices.length; n += vertices.length / 4) {
            // Block light is kept, and sky light can only rise, to at least the key's level.
            vertices[n] = LightTexture.pack(LightTexture.block(vertices[n]),
                    Math.max(key.sky(), LightTexture.sky(vertices[n])));
        }
        return new BakedQuad(vertices, original.getTintIndex(), original.getDirection(),
                original.getSprite(), original.isShade(), original.hasAmbientOcclusion());
    }

    private CanopyLight() {
    }
}
