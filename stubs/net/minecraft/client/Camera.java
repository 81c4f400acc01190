/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    public Vec3 position = Vec3.ZERO;
    public float yRot;
    public boolean detached;
    public FogType fluid = FogType.NONE;

    public Vec3 getPosition() { return position; }

    public BlockPos getBlockPosition() { return BlockPos.containing(position); }

    public FogType getFluidInCamera() { return fluid; }

    public float getYRot() { return yRot; }

    public Vector3f getLookVector() {
        double yaw = Math.toRadians(yRot);
        return new Vector3f((float) -Math.sin(yaw), 0, (float) Math.cos(yaw));
    }

    public boolean isDetached() { return detached; }
}
