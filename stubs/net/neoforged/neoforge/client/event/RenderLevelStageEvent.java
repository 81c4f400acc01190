/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    /**
     * Here the pose stack and model-view matrix are fresh identity ones, unlike NeoForge, which
     * hands over the level renderer's current ones.
     */
    private final PoseStack poseStack = new PoseStack();
    private final Matrix4f modelView = new Matrix4f();
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Camera camera, float partialTick) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = new DeltaTracker(partialTick);
    }

    public Stage getStage() { return stage; }

    public Camera getCamera() { return camera; }

    public PoseStack getPoseStack() { return poseStack; }

    public Matrix4f getModelViewMatrix() { return modelView; }

    public DeltaTracker getPartialTick() { return partialTick; }

    public enum Stage { AFTER_SKY, AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL }
}
