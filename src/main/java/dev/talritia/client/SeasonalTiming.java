/*
 * Decides, per block state and position, how far into winter the world is. It picks the capture
 * window or the configured one and shifts today's leap-year day by a species offset and a
 * positional variation. The result goes to SeasonEnvelope, and branch queries may be raised by
 * companion-season handoffs. Configured dates are reparsed only when the runtime settings object
 * changes, and the real date stays cached until updateCurrentDate sees a new day. MM-dd parsing
 * and formatting helpers for the date settings live here too.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SeasonalTiming {
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd", Locale.ROOT);
    private static final int CALENDAR_DAYS = 366;
    /** The date is world-independent, so it is cached and refreshed by {@link #updateCurrentDate()}. */
    private static volatile LocalDate currentDate = LocalDate.now();
    /**
     * Holds the settings instance that winterWindow and the species cache were built from;
     * ensureParsedDates compares it by identity.
     */
    private static volatile RuntimeSettings cachedSettings;
    /**
     * Maps each block to its offset in days; entries are valid only for cachedSettings' offset
     * map.
     */
    private static final ConcurrentMap<Block, Integer> SPECIES_OFFSET_CACHE = new ConcurrentHashMap<>();
    /**
     * Defaults to days 336-59 with a 21-day blend until the first settings parse replaces it.
     */
    private static volatile SeasonHandoff.Window winterWindow =
            new SeasonHandoff.Window(dayOfYear("12-01"), dayOfYear("02-28"), 21);
    /** Capture presets override the calendar without disturbing a player's saved dates. */
    private static final SeasonHandoff.Window FILM =
            new SeasonHandoff.Window(336, 59, 21);
    /**
     * 0 means real dates; 1-366 forces that calendar day and the FILM window.
     */
    static volatile int filmDay;

    public static boolean filmPetalsDormant() {
        int day = filmDay;
        return day > 0 && (day < 72 || day > 116);
    }

    /** Capture mode owns every scheduled consumer, including structural terms with their own windows. */
    public static boolean filming() {
        return filmDay != 0;
    }

    /** Stores a capture day only after validating the calendar coordinate; zero restores real dates. */
    public static synchronized void setFilmDay(int day) {
        if (day < 0 || day > CALENDAR_DAYS) {
            throw new IllegalArgumentException("Invalid capture date");
        }
        filmDay = day;
    }

    private SeasonalTiming() {
    }

    /**
     * Returns true only on the call that first observes a new local date; later calls on the same
     * day return false.
     */
    public static boolean updateCurrentDate() {
        LocalDate date = LocalDate.now();
        if (date.equals(currentDate)) {
            return false;
        }
        currentDate = date;
        return true;
    }

    public static LocalDate currentDate() {
        return currentDate;
    }

    public static double strength(BlockState state, BlockPos pos) {
        return strength(state, pos, false);
    }

    /** Winter strength for branches, widened by adjoining autumn and spring companions. */
    static double branchStrength(BlockState state, BlockPos pos) {
        return strength(state, pos, true);
    }

    private static double strength(BlockState state, BlockPos pos, boolean branches) {
        RuntimeSettings settings = WinterConfig.runtime();
        // With calendar timing off and no capture day, every block reads as full winter.
        if (!filming() && !settings.calendarTimingEnabled()) {
            return 1.0D;
        }
        // This must run before localDay, which reads winterWindow and the species cache that this
        // call refreshes.
        ensureParsedDates(settings);

        SeasonHandoff.Window window = filming() ? FILM : winterWindow;
        double day = localDay(state, pos, settings);
        // The day is rounded and wrapped into 1-366 for the whole-day handoff checks, while the
        // envelope itself receives the fractional day.
        int calendarDay = wrapDay((int) Math.round(day));
        double strength = SeasonEnvelope.strength(window.start(), window.end(), day, window.blend());
        if (!branches || strength >= 1.0D) {
            return strength;
        }

        // Only adjacency to a companion season may raise this phase.
        double zone = SeasonHandoff.branchZone(strength);
        CompanionSeasons.Snapshot companions = CompanionSeasons.current();
        CompanionSeasons.Season autumn = companions.autumn();
        if (autumn != null) {
            double autumnZone = autumn.zoneAt(pos);
            double bare = SeasonHandoff.autumnBranches(window, autumn.window(), calendarDay);
            zone = Math.max(zone, autumnZone * bare);
        }
        CompanionSeasons.Season spring = companions.spring();
        if (spring != null) {
            zone = Math.max(zone, spring.zoneAt(pos)
                    * SpringIntegration.bareWeight(window, spring.window(), calendarDay, state, pos));
        }
        return zone;
    }

    private static double localDay(BlockState state, BlockPos pos, RuntimeSettings settings) {
        int day = filming() ? filmDay : currentDayOfLeapYear(currentDate);
        SeasonHandoff.Window window = filming() ? FILM : winterWindow;
        double offset = speciesOffsetDays(state, settings.speciesTimingOffsets());
        double variation = localVariationDays(state, pos, settings.seasonalVariationDays(), settings.colorPatchSize());
        if (WinterEffectsConfig.runtime().landscape().regional()) {
            // Regional variation leads or trails depending on which half of the season the day is in,
            // measured from the window's middle on the circular calendar.
            double seasonStart = Math.floorMod(day - window.start(), CALENDAR_DAYS);
            seasonStart -= (window.length() - 1) * 0.5D;
            if (seasonStart > CALENDAR_DAYS * 0.5D) {
                seasonStart -= CALENDAR_DAYS;
            }
            // Bound the drift by the blend width and by the days outside the season.
            double drift = Math.min(
                    window.fade() * 0.6D,
                    (CALENDAR_DAYS - window.length()) * 0.45D
            );
            variation = Math.clamp(variation, -drift, drift)
                    * Math.clamp(-seasonStart / Math.max(1.0D, window.length() * 0.12D), -1.0D, 1.0D);
        }
        // A positive offset or variation makes the block read an earlier day, so its winter starts
        // and ends later.
        return day - offset - variation;
    }

    static boolean retreating(SeasonHandoff.Window window, int calendarDay) {
        int remaining = Math.floorMod(window.end() - calendarDay, CALENDAR_DAYS);
        // For end 59 and fade 21 this holds on days 39-58; the end day itself and a full-year
        // window never count.
        return window.length() < CALENDAR_DAYS && remaining > 0 && remaining < window.fade();
    }

    /** True while the local day lies inside winter's closing fade. */
    static boolean thawing(BlockState state, BlockPos pos) {
        RuntimeSettings settings = WinterConfig.runtime();
        if (!filming() && !settings.calendarTimingEnabled()) {
            return false;
        }
        ensureParsedDates(settings);
        return retreating(
                filming() ? FILM : winterWindow,
                wrapDay((int) Math.round(localDay(state, pos, settings)))
        );
    }

    public static boolean isValidMonthDay(String value) {
        if (value == null || value.length() != 5) {
            return false;
        }
        try {
            // MonthDay rejects day 31 in a month that never has 31 days.
            MonthDay.parse(value, MONTH_DAY);
            return true;
        } catch (DateTimeParseException ignored) {
            return false;
        }
    }

    public static int dayOfYear(String monthDay) {
        try {
            // Year 2000 is a leap year, so 02-29 resolves to day 60 and 12-01 to day 336; text
            // that fails to parse falls back to day 1.
            return MonthDay.parse(monthDay, MONTH_DAY).atYear(2000).getDayOfYear();
        } catch (DateTimeException ignored) {
            return 1;
        }
    }

    public static String monthDayFromDayOfYear(int day) {
        // The day is wrapped first, so 0 becomes 12-31 and 367 becomes 01-01.
        return LocalDate.ofYearDay(2000, wrapDay(day)).format(MONTH_DAY);
    }

    /** Converts the stored MM-dd key into the human note shown beside its slider. */
    public static String displayMonthDay(String monthDay) {
        try {
            LocalDate date = MonthDay.parse(monthDay, MONTH_DAY).atYear(2000);
            // For example, 12-01 becomes Dec 1; text that fails to parse is returned unchanged.
            return date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + date.getDayOfMonth();
        } catch (DateTimeException ignored) {
            return monthDay;
        }
    }

    private static void ensureParsedDates(RuntimeSettings settings) {
        // Checked twice, on the settings object's identity: a new instance triggers a reparse even
        // when its values are equal.
        if (cachedSettings == settings) {
            return;
        }
        synchronized (SeasonalTiming.class) {
            if (cachedSettings == settings) {
                return;
            }
            winterWindow = new SeasonHandoff.Window(
                    dayOfYear(settings.winterStartDate()),
                    dayOfYear(settings.winterEndDate()),
                    settings.seasonBlendDays()
            );
            SPECIES_OFFSET_CACHE.clear();
            // Written last, so a thread that sees the new settings on the unsynchronized fast path
            // also sees the new window and the cleared cache.
            cachedSettings = settings;
            // Cleared again, so an entry that a thread computed from the old map meanwhile does
            // not stay.
            SPECIES_OFFSET_CACHE.clear();
        }
    }

    private static int speciesOffsetDays(BlockState state, Map<String, Integer> offsets) {
        // Returns 0 without caching when the state is missing or the map is empty.
        if (state == null || offsets.isEmpty()) {
            return 0;
        }
        return SPECIES_OFFSET_CACHE.computeIfAbsent(state.getBlock(), block -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) {
                return 0;
            }
            String path = id.getPath().toLowerCase(Locale.ROOT);
            String best = null;
            int offset = 0;
            for (Map.Entry<String, Integer> entry : cachedSettings.speciesTimingOffsets().entrySet()) {
                String key = entry.getKey();
                // The longest non-blank key contained in the lowercased registry path wins, so for
                // dark_oak_leaves a dark_oak entry beats an oak entry. When lengths are equal, the
                // first key iterated is kept.
                if (!key.isBlank() && path.contains(key) && (best == null || key.length() > best.length())) {
                    best = key;
                    offset = entry.getValue();
                }
            }
            return offset;
        });
    }

    /**
     * Mix species too, so a common natural material can vary across place without making a custom
     * material behave identically to leaves merely because their positions coincide.
     */
    static double localVariationDays(BlockState state, BlockPos pos, int maximumDays, int minimumPatchBlocks) {
        if (pos == null || maximumDays <= 0) {
            return 0.0D;
        }
        // Regional mode uses the shared district field; patterned mode uses per-material districts.
        if (WinterEffectsConfig.runtime().landscape().regional()) {
            return maximumDays * WinterPattern.district(pos.getX(), pos.getZ(), minimumPatchBlocks);
        }
        if (state == null) {
            return 0.0D;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Districts are four times the patch size but at least 32 blocks, so patch 10 gives
        // 40-block cells.
        int district = Math.max(32, minimumPatchBlocks * 4);
        int hash = 0x6D2B79F5;
        hash = 31 * hash + Math.floorDiv(pos.getX(), district);
        hash = 31 * hash + Math.floorDiv(pos.getZ(), district);
        hash = 31 * hash + (id == null ? 0 : id.hashCode());
        // Folds the high bits into the low ones before the modulo; int overflow in the sums above
        // simply wraps.
        hash ^= hash >>> 16;
        // Symmetric whole-day range from -maximumDays to maximumDays.
        return Math.floorMod(hash, maximumDays * 2 + 1) - maximumDays;
    }

    // Maps the date onto the leap year 2000 so February 29 keeps its own day.
    private static int currentDayOfLeapYear(LocalDate date) {
        return MonthDay.from(date).atYear(2000).getDayOfYear();
    }

    private static int wrapDay(int day) {
        // Maps any int onto 1-366: 0 becomes 366 and 367 becomes 1.
        return Math.floorMod(day - 1, CALENDAR_DAYS) + 1;
    }
}
