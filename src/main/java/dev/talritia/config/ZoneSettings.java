/*
 * Holds a flag, an Axis and WinterRanges; allWorld() has no ranges.
 */
package dev.talritia.config;

import java.util.List;

public record ZoneSettings(boolean enabled, Axis axis, List<WinterRange> ranges) {

  public static ZoneSettings allWorld() { return new ZoneSettings(true, Axis.Z, List.of()); }
}
