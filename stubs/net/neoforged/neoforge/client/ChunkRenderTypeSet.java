/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.client;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(new LinkedHashSet<>(List.of(types))); }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        Set<RenderType> all = new LinkedHashSet<>();
        for (ChunkRenderTypeSet set : sets) all.addAll(set.types);
        return new ChunkRenderTypeSet(all);
    }

    public boolean contains(RenderType type) { return types.contains(type); }
}
