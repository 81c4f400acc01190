/*
 * Builds a NeoForge config spec in a static initializer and records every option twice: once as a
 * typed value in the spec, and once as a Control entry in a shared list that carries its page,
 * label, help text and bounds. refresh() reads all current values into one immutable Settings
 * snapshot, grouped into nested records, and publishes it through a volatile field. Callers read
 * that snapshot through runtime(). Until refresh() first runs, runtime() returns hard-coded
 * defaults that match the fallbacks declared in the spec. Options that are read only through the
 * snapshot are private fields, while the others stay public for direct access.
 */
package dev.talritia.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WinterEffectsConfig {
  /**
   * One UI-facing entry per option. page is chosen freely and does not follow the config section,
   * so snowOnCrops sits in the "snow" section but on the "Plants" page. min and max are the bounds
   * given to defineInRange, and booleans are recorded as 0 to 1.
   */
  public record Control(String page, String label, String help, ModConfigSpec.ConfigValue<?> value, double min,
                        double max) {
    /**
     * Decides the kind from the runtime type of the default value, so an IntValue reports true and
     * a DoubleValue reports false even when both have whole-number bounds.
     */
    public boolean integer() { return value.getDefault() instanceof Integer; }

    /**
     * Only BooleanValue options have a Boolean default, so this separates switches from numeric
     * controls without needing a separate kind field.
     */
    public boolean toggle() { return value.getDefault() instanceof Boolean; }
  }

  /**
   * Filled in definition order while the static block runs. Entries from different pages are
   * interleaved, so anything that wants one page must filter by page rather than rely on list
   * position.
   */
  public static final List<Control> CONTROLS = new ArrayList<>();
  public static final ModConfigSpec SPEC;
  public static final ModConfigSpec.BooleanValue SNOW_COVER, BUILDINGS, BARE_BRANCHES, SNOWY_EVERGREENS, CONVERT_RAIN,
      GENTLE_SNOW, FLAKES, BREATH, COLD_FOG, WIND_AUDIO, SNOW_STEPS;
  public static final ModConfigSpec.DoubleValue COVERAGE, CANOPY_SNOW, BRANCH_DENSITY, SNOW_AMOUNT, WIND,
      FOG_STRENGTH, WIND_VOLUME, STORM_INTENSITY;
  public static final ModConfigSpec.BooleanValue STICK_SEASON;
  public static final ModConfigSpec.IntValue PARTICLE_BUDGET;
  /**
   * Lists of namespaced IDs. Every element must pass resourceId, and an empty list is allowed.
   */
  public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS, EXCLUDED_BIOMES;
  /**
   * These values are exposed only through the Settings snapshot built by refresh(), never as
   * public handles.
   */
  private static final ModConfigSpec.BooleanValue PLANT_SNOW, CROP_SNOW, ALTITUDE, ICICLES, DRIPS, TREE_BASES,
      FROSTED_GLASS, AFTERMATH, SHEDDING, DETAIL_SNOW, FOOTPRINTS, DORMANT_FLOWERS, QUIET;
  private static final ModConfigSpec.IntValue SNOWLINE_Y, SNOWLINE_FADE, SEASON_RISE, STORM_DROP, BUILD_SECONDS,
      MELT_DAYS;
  private static final ModConfigSpec.DoubleValue QUIET_STRENGTH, MIST, PLANT_COVERAGE;
  private static final ModConfigSpec.BooleanValue SPINDRIFT, SHIMMER, WINTER_LIGHT, GUST_AUDIO, FLURRIES, SNOW_TONES,
      MOON_SNOW, DIAMOND_DUST, HALO, LANTERN_FLAKES, SOFT_NIGHT, LULLS;
  public static final ModConfigSpec.BooleanValue MELT, SWAY, REGIONAL;
  /**
   * Shared by the spec definitions and the initial runtime snapshot, so both start from the same
   * snowline numbers.
   */
  private static final int DEFAULT_SNOWLINE_Y = 44, DEFAULT_SNOWLINE_FADE = 16;

  public record Landscape(boolean melt, boolean sway, boolean regional) {}

  public record Night(boolean moonSnow, boolean dust, boolean halo, boolean lanternSnow, boolean soft, boolean lulls) {}

  public record Altitude(boolean enabled, int baseY, int fade, int seasonRise, int stormDrop) {}

  public record Details(boolean icicles, boolean frostedGlass, boolean aftermath, int buildSeconds, int meltDays,
                        boolean shedding, boolean detailSnow, boolean footprints, boolean dormantFlowers,
                        boolean drips, boolean treeBases) {}

  public record Plants(boolean crops, boolean wild, double coverage) {}

  public record Air(boolean spindrift, boolean shimmer, boolean winterLight, double mist, boolean gustAudio,
                    boolean flurries, boolean snowTones) {}

  public record Quiet(boolean enabled, double strength) {}

  /**
   * The component order must match the argument order in refresh() and in the initial runtime
   * value. Many neighbouring components share a type (boolean or double), so a swap would still
   * compile and silently route one option into another.
   */
  public record Settings(boolean snowCover, boolean buildings, double coverage, boolean bareBranches,
                         double branchDensity, boolean snowyEvergreens, double canopySnow, boolean convertRain,
                         boolean gentleSnow, double snowAmount, boolean flakes, int particleBudget, double wind,
                         boolean breath, boolean coldFog, double fogStrength, boolean windAudio, double windVolume,
                         boolean snowSteps, boolean stickSeason, double stormIntensity, Altitude altitude,
                         Details details, Quiet quiet, Air air, Night night, Plants plants, Landscape landscape,
                         Set<String> dimensions, Set<String> excludedBiomes) {}

  /**
   * Accepts only lowercase namespace:path strings whose namespace has no slash. For example,
   * "minecraft:overworld" passes, while "Minecraft:Overworld" or a bare "overworld" fails. Any
   * non-String element also fails.
   */
  private static boolean resourceId(final Object value) {
    return value instanceof String text && text.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
  }

  /**
   * builder.comment applies to the next define, so the help text becomes the file comment for this
   * key. The same text is also kept in the Control entry for display.
   */
  private static ModConfigSpec.BooleanValue bool(final ModConfigSpec.Builder builder, final String page,
                                                 final String key, final String label, final String help,
                                                 final boolean fallback) {
    final var value = builder.comment(help).define(key, fallback);
    CONTROLS.add(new Control(page, label, help, value, 0, 1));
    return value;
  }

  /**
   * The bounds go both to defineInRange, which restricts the stored value, and to the Control
   * entry, so a UI slider uses the same limits as the spec.
   */
  private static ModConfigSpec.DoubleValue number(final ModConfigSpec.Builder builder, final String page,
                                                  final String key, final String label, final String help,
                                                  final double fallback, final double minimum,
                                                  final double maximum) {
    final var value = builder.comment(help).defineInRange(key, fallback, minimum, maximum);
    CONTROLS.add(new Control(page, label, help, value, minimum, maximum));
    return value;
  }

  /**
   * Same as number, but the int bounds are widened to double in the Control entry. integer() on
   * that Control then reports true because the default is an Integer.
   */
  private static ModConfigSpec.IntValue integer(final ModConfigSpec.Builder builder, final String page,
                                                final String key, final String label, final String help,
                                                final int fallback, final int minimum, final int maximum) {
    final var value = builder.comment(help).defineInRange(key, fallback, minimum, maximum);
    CONTROLS.add(new Control(page, label, help, value, minimum, maximum));
    return value;
  }

  static {
    // Each push opens a config section and each pop closes it. Keys such as "enabled" and
    // "strength" appear in more than one section and stay distinct only because of the surrounding
    // push.
    final var b = new ModConfigSpec.Builder();
    b.push("snow");
    SNOW_COVER = bool(b, "Snow", "snowCover", "Surface Snow", "Snow on exposed full block tops.", true);
    BUILDINGS = bool(b, "Snow", "snowOnBuildings", "Snow on Buildings",
        "Also dust exposed structures and sloped roofs.", true);
    TREE_BASES = bool(b, "Snow", "treeBaseSnow", "Tree Base Snow", "Small drifts against the bases of outdoor trees.",
        true);
    CROP_SNOW = bool(b, "Plants", "snowOnCrops", "Crop & Berry Snow",
        "Dust exposed crops and berry bushes while keeping fruit visible.", true);
    PLANT_SNOW = bool(b, "Plants", "snowOnPlants", "Other Plant Snow",
        "Dust exposed shrubs, flowers, grasses, vines and saplings.", true);
    PLANT_COVERAGE = number(b, "Plants", "plantCoverage", "Plant Coverage",
        "Fraction of snowy areas that also collect snow on plants.", 1, 0, 1);
    COVERAGE = number(b, "Snow", "snowCoverage", "Snow Coverage",
        "How much of the exposed ground turns white.", 1, 0, 1);
    SNOWY_EVERGREENS = bool(b, "Trees", "snowyEvergreens", "Snowy Evergreens", "Keep conifers leafy and dust their boughs.",
        true);
    CANOPY_SNOW = number(b, "Trees", "canopySnow", "Canopy Snow",
        "Snow clumps on exposed branches and needles.", .82, 0, 1);
    // pop returns the builder, which allows chaining straight into the next section. Keys defined
    // after this line land under "trees" instead of "snow".
    b.pop().push("trees");
    BARE_BRANCHES = bool(b, "Trees", "bareBranches", "Bare Trees",
        "Render deciduous canopies as sparse woody branches.", true);
    BRANCH_DENSITY = number(b, "Trees", "branchDensity", "Branch Density",
        "Amount of twig geometry in bare canopies.", .82, .2, 1);
    STICK_SEASON = bool(b, "Trees", "stickSeason", "Stick Season",
        "Bare branches bridge seasons and winter region edges.", true);
    b.pop().push("weather");
    CONVERT_RAIN = bool(b, "Weather", "convertRainToSnow", "Rain to Snow",
        "Display rain as snow inside winter regions.", true);
    GENTLE_SNOW = bool(b, "Weather", "gentleSnow", "Fair-weather Snow", "Light visual snow even when server weather is clear.", true);
    SNOW_AMOUNT = number(b, "Weather", "gentleSnowAmount", "Snowfall Amount", "Intensity of fair-weather snowfall.", .18, 0,
        1);
    WIND = number(b, "Weather", "windStrength", "Wind Strength", "Gentle drifting flakes and occasional gusts.", .55, 0, 1);
    STORM_INTENSITY = number(b, "Weather", "stormIntensity", "Blizzard Intensity",
        "Strength of thunderstorm snow and wind. Naturally snowy biomes get the strongest blizzards.",
        1, 0, 1);
    FLAKES = bool(b, "Weather", "ambientFlakes", "Drifting Flakes", "Nearby three-dimensional snow particles.", true);
    // The only integer on the "Powder" page. Its bounds are 0 to 1500, and 0 is a valid value.
    PARTICLE_BUDGET = integer(b, "Powder", "particleBudget", "Particle Limit",
        "Maximum active winter particles before quality scaling.", 420, 0, 1500);
    b.pop().push("atmosphere");
    BREATH = bool(b, "Atmosphere", "visibleBreath", "Visible Breath", "Occasional soft breath from nearby players.",
        true);
    COLD_FOG = bool(b, "Atmosphere", "coldHaze", "Cold Haze",
        "Cool outdoor haze and reduced visibility during blizzards.", true);
    FOG_STRENGTH = number(b, "Atmosphere", "hazeStrength", "Haze Strength", "Strength of the outdoor fog color shift.", .16,
        0, .5);
    WIND_AUDIO = bool(b, "Sound", "windAudio", "Winter Wind", "Soft continuous wind, quieter indoors.", true);
    WIND_VOLUME = number(b, "Sound", "windVolume", "Wind Volume", "Ambient sound category also controls this sound.",
        .18, 0, 1);
    SNOW_STEPS = bool(b, "Sound", "snowFootsteps", "Snow Footsteps",
        "Local player steps crunch on visually snowy ground.", true);
    b.pop().push("altitude");
    // Unlike almost every other switch, this one defaults to false, so the snowline values below
    // have no effect until it is enabled.
    ALTITUDE = bool(b, "Height", "enabled", "Altitude Snowline",
        "Blend winter by elevation inside the active winter region.", false);
    SNOWLINE_Y = integer(b, "Height", "baseY", "Base Snowline Y",
        "Snow starts above this height at peak winter.", DEFAULT_SNOWLINE_Y, -2048, 2048);
    // The minimum of 1 means the fade width is never zero.
    SNOWLINE_FADE = integer(b, "Height", "fadeBlocks", "Y Fade Width",
        "Blocks from the base snowline to full snow coverage.", DEFAULT_SNOWLINE_FADE, 1, 256);
    SEASON_RISE = integer(b, "Height", "seasonRise", "Thaw Rise",
        "How far the line climbs as winter fades.", 72, 0, 512);
    STORM_DROP = integer(b, "Height", "stormDrop", "Storm Drop",
        "How far accumulated snow lowers the line.", 24, 0, 256);
    b.pop().push("details");
    ICICLES = bool(b, "Details", "icicles", "Icicles",
        "Small clusters hang beneath snowy building edges.", true);
    DRIPS = bool(b, "Details", "icicleDrips", "Icicle Drips",
        "Water beads and falls from icicle tips during a sunny thaw.", true);
    FROSTED_GLASS = bool(b, "Details", "frostedWindows", "Frosted Windows",
        "Exposed glass and panes gain frosty edges.", true);
    AFTERMATH = bool(b, "Powder", "stormAftermath", "Storm Aftermath",
        "Storm snow collects on roofs, terrain and canopies.", true);
    BUILD_SECONDS = integer(b, "Powder", "stormBuildSeconds", "Snow Build Seconds",
        "Seconds of full blizzard needed to build a deep snowpack.", 120, 20, 1200);
    // Counted in Minecraft days, with bounds of 1 to 12 days.
    MELT_DAYS = integer(b, "Powder", "clearMeltDays", "Clear Melt Days",
        "Minecraft days of clear weather to melt the extra snow.", 2, 1, 12);
    SHEDDING = bool(b, "Trees", "snowShedding", "Snow Shedding",
        "Snowy boughs occasionally shed small powder puffs.", true);
    DETAIL_SNOW = bool(b, "Details", "detailSnow", "Snow on Details",
        "Thin snow caps on exposed rails, ledges and other block geometry.", true);
    FOOTPRINTS = bool(b, "Details", "footprints", "Footprints",
        "Leave temporary bootprints in real and visual snow.", true);
    DORMANT_FLOWERS = bool(b, "Plants", "dormantFlowers", "Dormant Flowers",
        "Fade wildflower colors as winter deepens.", true);
    b.pop().push("quiet");
    QUIET = bool(b, "Sound", "enabled", "Winter Quiet",
        "Soften outdoor ambient sounds and hear occasional branch creaks.", true);
    QUIET_STRENGTH = number(b, "Sound", "strength", "Quiet Strength",
        "How much outdoor winter ambience is softened.", .55, 0, 1);
    b.pop().push("air");
    WINTER_LIGHT = bool(b, "Atmosphere", "winterLight", "Winter Sky",
        "Cool daylight and soften the sky near sunrise and sunset.", true);
    MIST = number(b, "Atmosphere", "distanceHaze", "Distance Haze",
        "Start distant haze sooner, especially at dawn. Preserves the far plane.", .42, 0, 1);
    SPINDRIFT = bool(b, "Powder", "spindrift", "Blowing Snow",
        "Low gusts sweep loose powder across exposed snow.", true);
    SHIMMER = bool(b, "Powder", "iceCrystals", "Ice Crystals",
        "Occasional glints over sunlit snow in clear weather.", true);
    GUST_AUDIO = bool(b, "Sound", "gustAudio", "Wind Gusts",
        "Layer soft gusts over the wind as squalls pass.", true);
    FLURRIES = bool(b, "Atmosphere", "flurries", "Passing Flurries",
        "Vary clear snowfall between lulls and drifting flurries.", true);
    SNOW_TONES = bool(b, "Snow", "snowTones", "Snow Shading",
        "Add subtle, cool patches to exposed snow.", true);
    b.pop().push("night");
    MOON_SNOW = bool(b, "Night", "moonlitSnow", "Moonlit Snow",
        "Silver-blue highlights on exposed snow follow the moon phase.", true);
    DIAMOND_DUST = bool(b, "Night", "diamondDust", "Diamond Dust",
        "Small ice crystals glint briefly in moonlight and warm light.", true);
    HALO = bool(b, "Night", "moonHalos", "Moon Halos",
        "A faint ring occasionally forms around a bright moon on clear nights.", true);
    LANTERN_FLAKES = bool(b, "Night", "lanternSnow", "Lantern-lit Snow",
        "Nearby falling flakes catch gold light from lanterns and lit windows.", true);
    SOFT_NIGHT = bool(b, "Night", "softNights", "Softer Nights",
        "Soften outdoor ambience and filter the high notes of winter wind at night.", true);
    LULLS = bool(b, "Night", "stillMoments", "Still Moments",
        "On calm nights the winter wind fades to silence between gusts.", true);
    b.pop().push("landscape");
    MELT = bool(b, "Details", "localMelting", "Local Melting",
        "Reduce visual snow near lit fireplaces, campfires and furnaces.", true);
    SWAY = bool(b, "Plants", "windSway", "Wind in Plants",
        "Bend nearby stems and twig tips with the snowfall.", true);
    REGIONAL = bool(b, "Height", "regionalFade", "Regional Fade",
        "Vary snowmelt across the landscape within your blend settings.", true);
    b.pop().push("scope");
    // The default contains only the overworld, and the comment states that an empty list permits
    // every dimension. An entry that is not a lowercase namespaced ID fails the resourceId check.
    DIMENSIONS = b.comment("Exact dimension IDs. Empty list permits all dimensions. Overworld only by default.")
        .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "minecraft:overworld",
            WinterEffectsConfig::resourceId);
    // The default is an empty list, so no biome is excluded out of the box.
    EXCLUDED_BIOMES = b.comment("Exact biome IDs that retain their original appearance and weather.")
        .defineListAllowEmpty(
            "excludedBiomes", List.of(), () -> "minecraft:desert", WinterEffectsConfig::resourceId);
    b.pop();
    // Built after every define has run. CONTROLS is therefore complete once class initialization
    // finishes.
    SPEC = b.build();
  }

  /**
   * The whole snapshot is replaced at once, and volatile makes a snapshot written on one thread
   * visible on another. Readers see either the old record or the new one, never a mix of the two.
   */
  private static volatile Settings runtime = new Settings(true, true, 1, true, .82, true, .82, true, true, .18, true, 420,
      .55, true, true, .16, true, .18, true, true, 1, new Altitude(false, DEFAULT_SNOWLINE_Y, DEFAULT_SNOWLINE_FADE, 72, 24),
      new Details(true, true, true, 120, 2, true, true, true, true, true, true), new Quiet(true, .55),
      new Air(true, true, true, .42, true, true, true),
      new Night(true, true, true, true, true, true),
      new Plants(true, true, 1),
      new Landscape(true, true, true), Set.of("minecraft:overworld"), Set.of());

  /**
   * Each call may return a newer snapshot after refresh(). Keeping one returned reference gives
   * consistent values across several reads.
   */
  public static Settings runtime() { return runtime; }

  /**
   * Reads every value from the spec, so it needs the spec to be loaded. Set.copyOf collapses
   * duplicate IDs, turning ["minecraft:overworld", "minecraft:overworld"] into one entry, and
   * throws on a null element. The resulting sets cannot be modified.
   */
  public static void refresh() {
    runtime = new Settings(SNOW_COVER.get(), BUILDINGS.get(), COVERAGE.get(), BARE_BRANCHES.get(),
        BRANCH_DENSITY.get(), SNOWY_EVERGREENS.get(), CANOPY_SNOW.get(), CONVERT_RAIN.get(), GENTLE_SNOW.get(),
        SNOW_AMOUNT.get(), FLAKES.get(), PARTICLE_BUDGET.get(), WIND.get(), BREATH.get(), COLD_FOG.get(),
        FOG_STRENGTH.get(), WIND_AUDIO.get(), WIND_VOLUME.get(), SNOW_STEPS.get(), STICK_SEASON.get(),
        STORM_INTENSITY.get(),
        new Altitude(ALTITUDE.get(), SNOWLINE_Y.get(), SNOWLINE_FADE.get(), SEASON_RISE.get(), STORM_DROP.get()),
        new Details(ICICLES.get(), FROSTED_GLASS.get(), AFTERMATH.get(), BUILD_SECONDS.get(), MELT_DAYS.get(),
            SHEDDING.get(), DETAIL_SNOW.get(), FOOTPRINTS.get(), DORMANT_FLOWERS.get(), DRIPS.get(),
            TREE_BASES.get()),
        new Quiet(QUIET.get(), QUIET_STRENGTH.get()),
        new Air(SPINDRIFT.get(), SHIMMER.get(), WINTER_LIGHT.get(), MIST.get(), GUST_AUDIO.get(), FLURRIES.get(),
            SNOW_TONES.get()),
        new Night(MOON_SNOW.get(), DIAMOND_DUST.get(), HALO.get(), LANTERN_FLAKES.get(), SOFT_NIGHT.get(),
            LULLS.get()),
        new Plants(CROP_SNOW.get(), PLANT_SNOW.get(), PLANT_COVERAGE.get()),
        new Landscape(MELT.get(), SWAY.get(), REGIONAL.get()),
        Set.copyOf(DIMENSIONS.get()), Set.copyOf(EXCLUDED_BIOMES.get()));
  }

  /**
   * A private constructor, so only the static members are used.
   */
  private WinterEffectsConfig() {}
}
