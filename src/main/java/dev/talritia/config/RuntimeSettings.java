/*
 * One immutable snapshot of the main winter config, built by WinterConfig.refresh(). Callers keep
 * the reference they read, so all their values come from the same snapshot.
 */
package dev.talritia.config;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The component order must match the argument order in WinterConfig, where neighbouring
 * components of the same type would otherwise swap silently.
 */
public record RuntimeSettings(boolean enabled, Axis axis, List<WinterRange> ranges, int colorPatchSize,
                              boolean winterizedTropics, List<String> tropicalBiomeKeywords,
                              List<String> tropicalKeywords, List<String> evergreenKeywords, Set<String> forceInclude,
                              Set<String> forceExclude, boolean forceTintUntintedModels,
                              boolean calendarTimingEnabled, String winterStartDate, String winterEndDate,
                              int seasonBlendDays, int seasonalVariationDays, Map<String, Integer> speciesTimingOffsets,
                              double grassStrength, double leafStrength, double evergreenStrength,
                              double vineAndShrubStrength, double saplingStrength, double foliageVibrancy,
                              double foliageBrightness) {}
