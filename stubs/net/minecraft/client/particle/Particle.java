/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

/** A moving point with the fields a particle's own tick reads and writes. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float rCol = 1;
    protected float gCol = 1;
    protected float bCol = 1;
    protected float alpha = 1;
    protected float roll;
    protected float oRoll;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setParticleSpeed(double dx, double dy, double dz) {
        xd = dx;
        yd = dy;
        zd = dz;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    /**
     * Does nothing here; Minecraft's Particle resizes its collision box.
     */
    protected void setSize(float width, float height) {
    }

    /** Moves, stopping on the first solid block below when the particle has physics. */
    public void move(double dx, double dy, double dz) {
        // Stops only downward motion; Minecraft collides the particle's box on every axis.
        if (hasPhysics && dy < 0 && !level.getBlockState(BlockPos.containing(x + dx, y + dy, z + dz))
                .getCollisionShape(level, null).isEmpty()) {
            onGround = true;
            dy = 0;
        }
        setPos(x + dx, y + dy, z + dz);
    }

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    public abstract ParticleRenderType getRenderType();

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // No gravity or friction, and it still moves on the tick it dies, unlike Minecraft's tick.
        if (age++ >= lifetime) remove();
        move(xd, yd, zd);
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
