/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/** A shape kept as a list of disjoint boxes. */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return boxes.stream().mapToDouble(box -> axis.choose(box.maxX, box.maxY, box.maxZ)).max().orElse(0);
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return boxes.stream().mapToDouble(box -> axis.choose(box.minX, box.minY, box.minZ)).min().orElse(0);
    }
}
