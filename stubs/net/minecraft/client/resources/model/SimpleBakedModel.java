/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Quads that face no side, and per side those culled by a neighbour, drawn in one layer. */
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled = new ArrayList<>();
    private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
    private final RenderType layer;

    public SimpleBakedModel(RenderType layer) { this.layer = layer; }

    public SimpleBakedModel add(Direction cullFace, BakedQuad quad) {
        if (cullFace == null) unculled.add(quad);
        else culled.computeIfAbsent(cullFace, side -> new ArrayList<>()).add(quad);
        return this;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.of(layer);
    }
}
