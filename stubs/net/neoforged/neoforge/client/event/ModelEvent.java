/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) { this.models = models; }

        public void register(ModelResourceLocation model) { models.add(model); }
    }

    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

        public Map<ModelResourceLocation, BakedModel> getModels() { return models; }
    }

    public static class BakingCompleted extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public BakingCompleted(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

        public Map<ModelResourceLocation, BakedModel> getModels() { return models; }
    }
}
