/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 position) { return containing(position.x, position.y, position.z); }

    /** 26 bits of x, 26 of z and 12 of y. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    public static int getX(long packed) { return (int) (packed >> 38); }

    public static int getY(long packed) { return (int) (packed << 52 >> 52); }

    public static int getZ(long packed) { return (int) (packed << 26 >> 38); }

    public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }

    public long asLong() { return asLong(x, y, z); }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    public BlockPos relative(Direction side) { return relative(side, 1); }

    public BlockPos relative(Direction side, int distance) {
        return offset(side.getStepX() * distance, side.getStepY() * distance, side.getStepZ() * distance);
    }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos north() { return offset(0, 0, -1); }

    public BlockPos south() { return offset(0, 0, 1); }

    public BlockPos east() { return offset(1, 0, 0); }

    public BlockPos west() { return offset(-1, 0, 0); }

    /**
     * Always makes a copy. Minecraft returns a plain BlockPos itself and makes a copy only from
     * the mutable form.
     */
    public BlockPos immutable() { return new BlockPos(x, y, z); }

    public MutableBlockPos mutable() { return new MutableBlockPos(x, y, z); }

    public double distToCenterSqr(Vec3 point) {
        double dx = x + 0.5 - point.x;
        double dy = y + 0.5 - point.y;
        double dz = z + 0.5 - point.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() { return Long.hashCode(asLong()); }

    @Override
    public String toString() { return "BlockPos{" + x + ", " + y + ", " + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(BlockPos pos) { return set(pos.getX(), pos.getY(), pos.getZ()); }

        public MutableBlockPos setY(int y) {
            this.y = y;
            return this;
        }

        public MutableBlockPos move(Direction side) {
            return set(x + side.getStepX(), y + side.getStepY(), z + side.getStepZ());
        }

        public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }

        public MutableBlockPos setWithOffset(BlockPos pos, int dx, int dy, int dz) {
            return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(BlockPos pos, Direction side) {
            return setWithOffset(pos, side.getStepX(), side.getStepY(), side.getStepZ());
        }
    }
}
