/*
 * Builds the main winter config spec in a static initializer: where winter applies (zones), when
 * it applies (season), which plants count as what (vegetation) and how strongly their colours
 * change (foliage). Section and key names match those CompanionSeasons reads from companion mods,
 * so season.calendarTimingEnabled or zones.ranges mean the same thing in either file. refresh()
 * reads all current values into one immutable RuntimeSettings snapshot and publishes it through a
 * volatile field; until it first runs, runtime() returns defaults that match the spec's.
 */
package dev.talritia.config;

import dev.talritia.client.SeasonalTiming;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WinterConfig {
  public static final ModConfigSpec SPEC;
  public static final ModConfigSpec.BooleanValue ENABLED, CALENDAR_TIMING, WINTERIZED_TROPICS, FORCE_TINT;
  public static final ModConfigSpec.ConfigValue<String> AXIS, WINTER_START, WINTER_END;
  public static final ModConfigSpec.ConfigValue<List<? extends String>> RANGES, SPECIES_OFFSETS, TROPICAL_BIOMES,
      TROPICAL_KEYWORDS, EVERGREEN_KEYWORDS, FORCE_INCLUDE, FORCE_EXCLUDE;
  public static final ModConfigSpec.IntValue BLEND_DAYS, VARIATION_DAYS, PATCH_SIZE;
  public static final ModConfigSpec.DoubleValue GRASS, LEAVES, EVERGREENS, VINES_AND_SHRUBS, SAPLINGS, VIBRANCY,
      BRIGHTNESS;

  private static final List<String> DEFAULT_TROPICAL_BIOMES = List.of("jungle", "tropical", "mangrove", "rainforest");
  private static final List<String> DEFAULT_TROPICAL_KEYWORDS = List.of("jungle", "palm", "mangrove", "banana");
  private static final List<String> DEFAULT_EVERGREEN_KEYWORDS = List.of("spruce", "pine", "fir", "cedar", "cypress",
      "hemlock", "juniper", "redwood");

  /**
   * A range is written "min,max,fade", e.g. "-500,500,64": winter from -500 to 500 along the axis,
   * fading out over 64 blocks beyond either end. Anything else, including missing or extra parts,
   * gives empty.
   */
  public static Optional<WinterRange> parseRange(final String text) {
    final String[] parts = text.split(",", -1);
    if (parts.length != 3) return Optional.empty();
    try {
      return Optional.of(new WinterRange(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
          Integer.parseInt(parts[2].trim())));
    } catch (final NumberFormatException ignored) {
      return Optional.empty();
    }
  }

  /** Species offsets are written "key=days", where key is part of a block id, e.g. "birch=-7". */
  private static boolean speciesOffset(final Object value) {
    return value instanceof String text && text.matches("[a-z0-9_]+=-?\\d{1,3}");
  }

  private static boolean keyword(final Object value) {
    return value instanceof String text && text.matches("[a-z0-9_]+");
  }

  private static boolean blockId(final Object value) {
    return value instanceof String text && text.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
  }

  static {
    final var b = new ModConfigSpec.Builder();
    b.push("zones");
    // Zone defaults come from ZoneSettings.allWorld(): on, along Z, with no ranges, so winter
    // covers the whole world.
    final ZoneSettings zones = ZoneSettings.allWorld();
    ENABLED = b.comment("Turn winter on or off.").define("enabled", zones.enabled());
    AXIS = b.comment("Axis the winter ranges are measured along: X or Z.")
        .define("axis", zones.axis().name(), value -> value instanceof String text
            && ("X".equalsIgnoreCase(text) || "Z".equalsIgnoreCase(text)));
    RANGES = b.comment("Winter ranges as \"min,max,fade\". An empty list puts all of the world in winter.")
        .defineListAllowEmpty("ranges", List.of(), () -> "-1000,1000,64",
            value -> value instanceof String text && parseRange(text).isPresent());
    PATCH_SIZE = b.comment("Smallest size in blocks of the patches winter colours and timing vary in.")
        .defineInRange("colorPatchSize", 10, 1, 256);
    b.pop().push("season");
    CALENDAR_TIMING = b.comment("Follow the real calendar: winter only between the start and end dates.")
        .define("calendarTimingEnabled", false);
    WINTER_START = b.comment("First day of winter, as MM-dd.")
        .define("winterStartDate", "12-01", value -> value instanceof String text && SeasonalTiming.isValidMonthDay(text));
    WINTER_END = b.comment("Last day of winter, as MM-dd.")
        .define("winterEndDate", "02-28", value -> value instanceof String text && SeasonalTiming.isValidMonthDay(text));
    BLEND_DAYS = b.comment("Days over which winter fades in and out.").defineInRange("seasonBlendDays", 21, 0, 90);
    VARIATION_DAYS = b.comment("Days by which the season may come early or late from place to place.")
        .defineInRange("seasonalVariationDays", 6, 0, 30);
    SPECIES_OFFSETS = b.comment("Days a species turns later (positive) or earlier, as \"key=days\"; the key is "
            + "matched against block ids.")
        .defineListAllowEmpty("speciesTimingOffsets", List.of(), () -> "birch=-7", WinterConfig::speciesOffset);
    b.pop().push("vegetation");
    WINTERIZED_TROPICS = b.comment("Also bring winter to tropical plants and biomes.").define("winterizedTropics", false);
    TROPICAL_BIOMES = b.comment("Biome names containing one of these count as tropical.")
        .defineListAllowEmpty("tropicalBiomeKeywords", DEFAULT_TROPICAL_BIOMES, () -> "jungle", WinterConfig::keyword);
    TROPICAL_KEYWORDS = b.comment("Block names containing one of these count as tropical plants.")
        .defineListAllowEmpty("tropicalKeywords", DEFAULT_TROPICAL_KEYWORDS, () -> "palm", WinterConfig::keyword);
    EVERGREEN_KEYWORDS = b.comment("Leaves whose names contain one of these stay green.")
        .defineListAllowEmpty("evergreenKeywords", DEFAULT_EVERGREEN_KEYWORDS, () -> "spruce", WinterConfig::keyword);
    FORCE_INCLUDE = b.comment("Block ids always treated as winter foliage.")
        .defineListAllowEmpty("forceInclude", List.of(), () -> "minecraft:oak_leaves", WinterConfig::blockId);
    FORCE_EXCLUDE = b.comment("Block ids never treated as vegetation.")
        .defineListAllowEmpty("forceExclude", List.of(), () -> "minecraft:oak_leaves", WinterConfig::blockId);
    FORCE_TINT = b.comment("Frost vegetation models that have no tint of their own.")
        .define("forceTintUntintedModels", false);
    b.pop().push("foliage");
    GRASS = b.comment("How far grass, ferns and reeds die back.").defineInRange("grassStrength", .8, 0, 1);
    LEAVES = b.comment("How strongly deciduous leaves frost over.").defineInRange("leafStrength", .85, 0, 1);
    EVERGREENS = b.comment("How strongly evergreen leaves frost over.").defineInRange("evergreenStrength", .35, 0, 1);
    VINES_AND_SHRUBS = b.comment("How far vines and shrubs go dormant.").defineInRange("vineAndShrubStrength", .7, 0, 1);
    SAPLINGS = b.comment("How far saplings go dormant.").defineInRange("saplingStrength", .6, 0, 1);
    VIBRANCY = b.comment("Saturation of the frosted foliage colour; 1 leaves it as it is.")
        .defineInRange("foliageVibrancy", 1.0, 0, 2);
    BRIGHTNESS = b.comment("Brightness of the frosted foliage colour; 1 leaves it as it is.")
        .defineInRange("foliageBrightness", 1.0, 0, 2);
    b.pop();
    SPEC = b.build();
  }

  private static volatile RuntimeSettings runtime = new RuntimeSettings(ZoneSettings.allWorld().enabled(),
      ZoneSettings.allWorld().axis(), ZoneSettings.allWorld().ranges(), 10, false, DEFAULT_TROPICAL_BIOMES,
      DEFAULT_TROPICAL_KEYWORDS, DEFAULT_EVERGREEN_KEYWORDS, Set.of(), Set.of(), false, false, "12-01", "02-28", 21, 6,
      Map.of(), .8, .85, .35, .7, .6, 1.0, 1.0);

  public static RuntimeSettings runtime() { return runtime; }

  /**
   * Reads every value from the spec, so it needs the spec to be loaded. Each call publishes a new
   * snapshot object, which SeasonalTiming takes as its cue to reparse the dates.
   */
  public static void refresh() {
    final Map<String, Integer> offsets = new LinkedHashMap<>();
    for (final String entry : SPECIES_OFFSETS.get()) {
      final int split = entry.indexOf('=');
      offsets.put(entry.substring(0, split), Integer.parseInt(entry.substring(split + 1)));
    }
    final var zones = new ZoneSettings(ENABLED.get(), Axis.valueOf(AXIS.get().toUpperCase(Locale.ROOT)),
        RANGES.get().stream().map(WinterConfig::parseRange).flatMap(Optional::stream).toList());
    runtime = new RuntimeSettings(zones.enabled(), zones.axis(), zones.ranges(), PATCH_SIZE.get(),
        WINTERIZED_TROPICS.get(), List.copyOf(TROPICAL_BIOMES.get()), List.copyOf(TROPICAL_KEYWORDS.get()),
        List.copyOf(EVERGREEN_KEYWORDS.get()), Set.copyOf(FORCE_INCLUDE.get()), Set.copyOf(FORCE_EXCLUDE.get()),
        FORCE_TINT.get(), CALENDAR_TIMING.get(), WINTER_START.get(), WINTER_END.get(), BLEND_DAYS.get(),
        VARIATION_DAYS.get(), Collections.unmodifiableMap(offsets), GRASS.get(), LEAVES.get(), EVERGREENS.get(),
        VINES_AND_SHRUBS.get(), SAPLINGS.get(), VIBRANCY.get(), BRIGHTNESS.get());
  }

  private WinterConfig() {}
}
