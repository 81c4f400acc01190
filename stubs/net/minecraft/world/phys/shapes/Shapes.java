/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) result = join(result, other, BooleanOp.OR);
        return result;
    }

    /**
     * Splits space along every box edge of both shapes and keeps each cell the operation accepts.
     */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Unlike Minecraft, an operation that keeps points outside both shapes is not rejected
        // with IllegalArgumentException.
        TreeSet<Double> xs = new TreeSet<>();
        TreeSet<Double> ys = new TreeSet<>();
        TreeSet<Double> zs = new TreeSet<>();
        for (VoxelShape shape : List.of(first, second)) {
            for (AABB box : shape.boxes) {
                xs.add(box.minX);
                xs.add(box.maxX);
                ys.add(box.minY);
                ys.add(box.maxY);
                zs.add(box.minZ);
                zs.add(box.maxZ);
            }
        }
        Double[] x = xs.toArray(Double[]::new);
        Double[] y = ys.toArray(Double[]::new);
        Double[] z = zs.toArray(Double[]::new);
        List<AABB> cells = new ArrayList<>();
        for (int i = 0; i + 1 < x.length; i++) {
            for (int j = 0; j + 1 < y.length; j++) {
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2;
                    double cy = (y[j] + y[j + 1]) / 2;
                    double cz = (z[k] + z[k + 1]) / 2;
                    if (op.apply(inside(first, cx, cy, cz), inside(second, cx, cy, cz))) {
                        cells.add(new AABB(x[i], y[j], z[k], x[i + 1], y[j + 1], z[k + 1]));
                    }
                }
            }
        }
        // The cells are not merged, so toAabbs can list more boxes than Minecraft's optimized
        // result for the same shape.
        return new VoxelShape(cells);
    }

    private static boolean inside(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.boxes) if (box.contains(x, y, z)) return true;
        return false;
    }
}
