/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.player;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.phys.Vec3;

/** A player in the client level: a position, a look direction and a few flags the host sets. */
public class AbstractClientPlayer {
    private static int nextId;
    private final int id = nextId++;
    public final Set<MobEffect> effects = new HashSet<>();
    public Vec3 position = Vec3.ZERO;
    public float yRot;
    public float xRot;
    public boolean sprinting;
    public boolean onGround = true;

    public int getId() { return id; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    /**
     * A fixed standing eye height; Minecraft's changes with pose.
     */
    public Vec3 getEyePosition() { return position.add(0, 1.62, 0); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public boolean hasEffect(MobEffect effect) { return effects.contains(effect); }

    /**
     * These seven give fixed answers (alive, visible, not spectating, sleeping, riding or in
     * water) whatever happens; Minecraft's player reports its state.
     */
    public boolean isAlive() { return true; }

    public boolean isSpectator() { return false; }

    public boolean isInvisible() { return false; }

    public boolean isSleeping() { return false; }

    public boolean isPassenger() { return false; }

    public boolean isUnderWater() { return false; }

    public boolean isInWater() { return false; }

    public boolean isSprinting() { return sprinting; }

    public boolean onGround() { return onGround; }
}
