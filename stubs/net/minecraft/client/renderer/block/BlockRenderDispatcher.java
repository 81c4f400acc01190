/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Finds the baked model of a block state among the models baked last. */
public class BlockRenderDispatcher {
    private static final BakedModel MISSING = new SimpleBakedModel(RenderType.solid());
    public final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) {
        return models.getOrDefault(BlockModelShaper.stateToModelLocation(state), MISSING);
    }
}
