/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera) { this.camera = camera; }

    public Camera getCamera() { return camera; }

    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, float red, float green, float blue) {
            super(camera);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        public float getGreen() { return green; }

        public float getBlue() { return blue; }

        public void setRed(float red) { this.red = red; }

        public void setGreen(float green) { this.green = green; }

        public void setBlue(float blue) { this.blue = blue; }
    }

    /** Cancel it for the new distances to be used. */
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogRenderer.FogMode mode;
        private final FogType type;
        private float farPlaneDistance;
        private float nearPlaneDistance;

        public RenderFog(Camera camera, FogRenderer.FogMode mode, FogType type, float near, float far) {
            super(camera);
            this.mode = mode;
            this.type = type;
            this.nearPlaneDistance = near;
            this.farPlaneDistance = far;
        }

        public FogRenderer.FogMode getMode() { return mode; }

        public FogType getType() { return type; }

        public float getFarPlaneDistance() { return farPlaneDistance; }

        public float getNearPlaneDistance() { return nearPlaneDistance; }

        public void setFarPlaneDistance(float distance) { farPlaneDistance = distance; }

        public void setNearPlaneDistance(float distance) { nearPlaneDistance = distance; }
    }
}
