/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's Vec3, defines no equals, so equal coordinates compare unequal.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(Vec3 other) { return add(other.x, other.y, other.z); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 subtract(Vec3 other) { return new Vec3(x - other.x, y - other.y, z - other.z); }

    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }

    public Vec3 lerp(Vec3 to, double amount) {
        return new Vec3(x + (to.x - x) * amount, y + (to.y - y) * amount, z + (to.z - z) * amount);
    }

    public double lengthSqr() { return x * x + y * y + z * z; }

    public double length() { return Math.sqrt(lengthSqr()); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x;
        double dy = py - y;
        double dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 other) { return distanceToSqr(other.x, other.y, other.z); }

    /**
     * Rounds to three decimals; Minecraft prints the full doubles.
     */
    @Override
    public String toString() { return String.format("(%.3f, %.3f, %.3f)", x, y, z); }
}
