/*
 * The horizontal axis along which winter ranges are measured.
 */
package dev.talritia.config;

import net.minecraft.core.BlockPos;

public enum Axis {
  X, Z;

  /** The position's coordinate along this axis. */
  public int coordinate(final BlockPos pos) { return this == X ? pos.getX() : pos.getZ(); }
}
