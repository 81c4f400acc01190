/*
 * Schedules per-chunk CanopyLight and Hearth scans for one ClientLevel and marks render sections
 * for rebuild. Load, unload and block-change callbacks fill sets of packed chunk keys. tick drains
 * up to ten keys per call, edited before pending, scans whichever features are enabled, and flags
 * up to 32 queued sections dirty. Meeting a different level, or having none, resets all state.
 * Work runs only while the mod is enabled, the level has sky light, and the dimension is allowed.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class WinterLandscape {
    /**
     * Chunk keys currently loaded in the current level; refresh re-queues all of them.
     */
    private static final Set<Long> loaded = new HashSet<>();
    /**
     * Chunks waiting for a first or refreshed scan, in insertion order.
     */
    private static final Set<Long> pending = new LinkedHashSet<>();
    /**
     * Chunks needing a rescan after a nearby change; these take priority over pending.
     */
    private static final Set<Long> edited = new LinkedHashSet<>();
    /**
     * Section keys waiting for a render rebuild.
     */
    private static final Set<Long> dirty = new LinkedHashSet<>();

    private static ClientLevel current;
    private static boolean active;

    private WinterLandscape() {}

    /**
     * A new level wipes every set and turns active off, so the next tick re-evaluates activation
     * from scratch.
     */
    private static void enter(ClientLevel level) {
        if (current == level) return;
        reset();
        current = level;
    }

    public static void reset() {
        loaded.clear();
        pending.clear();
        edited.clear();
        dirty.clear();
        CanopyLight.clearColumns();
        Hearth.clear();
        current = null;
        active = false;
    }

    public static void loaded(ClientLevel level, ChunkPos position) {
        enter(level);
        loaded.add(position.toLong());
        pending.add(position.toLong());
        // A new chunk can change hearth results for loaded neighbours, so those neighbours are
        // queued again.
        neighbors(position.x, position.z);
    }

    /**
     * Events for other levels are ignored. Queued dirty sections remain, but tick skips them once
     * their chunk is gone.
     */
    public static void unload(ClientLevel level, ChunkPos position) {
        if (current != level) return;
        long key = position.toLong();
        loaded.remove(key);
        pending.remove(key);
        edited.remove(key);
        CanopyLight.drop(key);
        Hearth.remove(level, key);
    }

    /**
     * Covers the 3×3 block of chunks, including the centre. A chunk is queued only when it is
     * loaded and its centre block (x << 4 | 8) is near a hearth. This does nothing while inactive.
     */
    private static void neighbors(int chunkX, int chunkZ) {
        if (!active) return;
        for (int x = chunkX - 1; x <= chunkX + 1; x++) {
            for (int z = chunkZ - 1; z <= chunkZ + 1; z++) {
                long key = ChunkPos.asLong(x, z);
                if (loaded.contains(key) && Hearth.near(x << 4 | 8, z << 4 | 8)) {
                    edited.add(key);
                }
            }
        }
    }

    /**
     * A change matters when it alters a block's hearth radius, or changes the block or whether it
     * occludes. The chunk is rescanned for fire changes, chunks CanopyLight already tracks, or new
     * leafy blocks. Canopy changes near a hearth also queue the neighbours.
     */
    public static void change(ClientLevel level, BlockPos position, BlockState previous,
                               BlockState current) {
        if (WinterLandscape.current != level || previous == current || !active) return;
        int chunkX = position.getX() >> 4;
        int chunkZ = position.getZ() >> 4;
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean fireChanged = Hearth.radius(previous) != Hearth.radius(current);
        boolean canopyChanged = previous.getBlock() != current.getBlock()
                || previous.canOcclude() != current.canOcclude();
        if (!(fireChanged || canopyChanged)) return;
        if (fireChanged || CanopyLight.tracked(key) || WinterCanopy.isLeafy(current)) {
            edited.add(key);
        }
        if (canopyChanged && Hearth.near(position.getX(), position.getZ())) {
            neighbors(chunkX, chunkZ);
        }
    }

    /**
     * Drops cached data for features now switched off, then queues every loaded chunk for a full
     * rescan.
     */
    static void refresh() {
        WinterEffectsConfig.Settings runtime = WinterEffectsConfig.runtime();
        if (!runtime.bareBranches()) CanopyLight.clearColumns();
        if (!runtime.landscape().melt() || !runtime.snowCover()) Hearth.clear();
        pending.addAll(loaded);
    }

    /**
     * Takes a packed BlockPos. A block on a section's bottom layer also dirties the section below:
     * y = 64 marks sections 4 and 3, and y = -16 marks -1 and -2, since >> rounds down.
     */
    static void invalidate(long position) {
        int chunkX = BlockPos.getX(position) >> 4;
        int chunkZ = BlockPos.getZ(position) >> 4;
        int y = BlockPos.getY(position);
        dirty.add(SectionPos.asLong(chunkX, y >> 4, chunkZ));
        if ((y & 15) == 0) dirty.add(SectionPos.asLong(chunkX, (y - 1) >> 4, chunkZ));
    }

    static void tick(Minecraft client) {
        if (client.level == null) {
            if (current != null) reset();
            return;
        }
        enter(client.level);
        WinterEffectsConfig.Settings runtime = WinterEffectsConfig.runtime();
        // An empty dimension list allows every sky-lit dimension.
        boolean nextActive = WinterConfig.runtime().enabled()
                && current.dimensionType().hasSkyLight()
                && (runtime.dimensions().isEmpty()
                || runtime.dimensions().contains(current.dimension().location().toString()));
        if (nextActive != active) {
            active = nextActive;
            if (active) {
                refresh();
            } else {
                Hearth.clear();
                CanopyLight.clearColumns();
                edited.clear();
                dirty.clear();
            }
        }
        if (!active) return;

        // At most ten chunk scans per tick. Removing the key from pending as well stops an edited
        // chunk from being scanned twice.
        for (int i = 0; i < 10 && (!pending.isEmpty() || !edited.isEmpty()); i++) {
            Iterator<Long> source = !edited.isEmpty() ? edited.iterator() : pending.iterator();
            long value = source.next();
            source.remove();
            pending.remove(value);
            // Chunks that are not fully present give null and are dropped rather than re-queued.
            LevelChunk chunk = current.getChunkSource().getChunk(
                    ChunkPos.getX(value), ChunkPos.getZ(value), ChunkStatus.FULL, false);
            if (chunk == null) continue;
            if (runtime.bareBranches()) CanopyLight.scan(current, chunk);
            if (runtime.landscape().melt() && runtime.snowCover()) Hearth.scan(current, chunk);
        }

        Iterator<Long> sections = dirty.iterator();
        // At most 32 section rebuilds per tick; the rest wait in dirty for later ticks.
        for (int i = 0; i < 32 && sections.hasNext(); i++) {
            long value = sections.next();
            sections.remove();
            int sectionX = SectionPos.x(value);
            int sectionZ = SectionPos.z(value);
            if (current.hasChunk(sectionX, sectionZ)) {
                client.levelRenderer.setSectionDirty(sectionX, SectionPos.y(value), sectionZ);
            }
        }
    }
}
