/*
 * Scores an integer by its closeness to a range: 1 inside the range, easing smoothly down to 0
 * across fadeDistance beyond either end.
 */
package dev.talritia.config;

/// A closed winter range with a smooth fade outside its bounds.
public record WinterRange(int min, int max, int fadeDistance) {
  /**
   * Swaps reversed bounds and clamps a negative fade, so (10, 5, -3) becomes (5, 10, 0).
   */
  public WinterRange {
    if (min > max) {
      final int old = min;
      min = max;
      max = old;
    }
    fadeDistance = Math.max(0, fadeDistance);
  }

  public double strengthAt(final int value) {
    if (value >= min && value <= max) return 1;
    if (fadeDistance <= 0) return 0;
    if (value < min) {
      // The subtraction uses long to avoid int overflow. For example, with min 10, fade 4 and
      // value 8, the distance is 2, which gives smoothstep(0.5) = 0.5.
      final long distance = (long) min - value;
      return distance >= fadeDistance ? 0 : smoothstep(1 - (double) distance / fadeDistance);
    }
    final long distance = (long) value - max;
    return distance >= fadeDistance ? 0 : smoothstep(1 - (double) distance / fadeDistance);
  }

  private static double smoothstep(final double value) {
    final double t = Math.max(0.0d, Math.min(1.0d, value));
    return t * t * (3 - 2 * t);
  }
}
