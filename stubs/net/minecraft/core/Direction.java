/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int x;
    private final int y;
    private final int z;
    private final int data2d;

    Direction(int x, int y, int z, int data2d) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.data2d = data2d;
    }

    public int getStepX() { return x; }

    public int getStepY() { return y; }

    public int getStepZ() { return z; }

    public int get2DDataValue() { return data2d; }

    public static Direction from2DDataValue(int value) {
        // Negative values wrap by floor modulo here, so -1 gives EAST. Minecraft takes the
        // absolute remainder, so -1 gives WEST there.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        for (Direction side : values()) {
            if (side.getAxis() == axis && side.getAxisDirection() == direction) return side;
        }
        throw new IllegalArgumentException(axis + " " + direction);
    }

    public Axis getAxis() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }

    public AxisDirection getAxisDirection() { return x + y + z > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The direction whose step points most along the given vector. */
    public static Direction getNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        // Because the score starts below zero, a zero vector returns DOWN, the first value.
        // Minecraft starts at a tiny positive score, so a zero vector returns NORTH there.
        double score = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = dx * direction.x + dy * direction.y + dz * direction.z;
            if (dot > score) {
                score = dot;
                best = direction;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }

        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) { this.step = step; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final java.util.List<Direction> faces;

        Plane(Direction... faces) { this.faces = java.util.List.of(faces); }

        @Override
        public java.util.Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
