/*
 * Mirrors the autumn and spring calendar windows and zone settings of companion mods by reading
 * their client config values, giving null for any season that is off or malformed. refresh
 * rebuilds the snapshot from those configs and reports whether it changed. current returns either
 * that snapshot or a fixed filming one.
 */
package dev.talritia.client;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import dev.talritia.config.Axis;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterRange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;

/**
 * Reads the two optional companion seasons through NeoForge's config registry and mirrors only
 * their calendar-and-zone data.
 */
final class CompanionSeasons {
    record Season(SeasonHandoff.Window window, Axis axis, List<WinterRange> ranges) {
        double zoneAt(BlockPos pos) {
            return ZoneStrength.at(pos, axis, ranges);
        }
    }

    record Snapshot(Season autumn, Season spring) {
    }

    /**
     * Replaced as a whole on refresh; volatile so threads calling current see a complete new
     * snapshot.
     */
    private static volatile Snapshot snapshot = new Snapshot(null, null);

    /** Fixed companion seasons used while filming, regardless of the installed companions. */
    private static final Snapshot FILM = new Snapshot(
            new Season(new SeasonHandoff.Window(245, 335, 21), Axis.Z, List.of()),
            new Season(new SeasonHandoff.Window(61, 152, 21), Axis.Z, List.of()));

    static Snapshot current() {
        return SeasonalTiming.filming() ? FILM : snapshot;
    }

    static boolean refresh() {
        // Spring is looked up under two mod ids, and the first id that yields a season wins.
        Season spring = read("springfoliage", "spring");
        if (spring == null) spring = read("spring_foliage", "spring");
        Snapshot next = new Snapshot(read("autumnfoliage", "autumn"), spring);
        // Returns false when the new snapshot equals the previous one, so callers refresh
        // rendering only after a change.
        if (next.equals(snapshot)) return false;
        snapshot = next;
        return true;
    }

    private static Season read(String modId, String prefix) {
        // Only the client spec is read.
        for (var config : ModConfigs.getModConfigs(modId)) {
            // Unloaded configs are skipped, and the first config that parses to a season is used.
            if (config.getType() != ModConfig.Type.CLIENT) continue;
            var loaded = config.getLoadedConfig();
            if (loaded == null) continue;
            Season season = parse(loaded.config(), prefix);
            if (season != null) return season;
        }
        return null;
    }

    /**
     * Treat the whole seasonal block conservatively: malformed companion state disables only
     * that companion season.
     */
    static Season parse(UnmodifiableConfig config, String prefix) {
        // Calendar timing must be exactly true, so a missing key disables the season, whereas a
        // missing zones.enabled does not.
        if (!Boolean.TRUE.equals(config.getRaw("season.calendarTimingEnabled"))) return null;
        // A disabled zone system disables the companion season as well.
        if (Boolean.FALSE.equals(config.getRaw("zones.enabled"))) return null;
        Object start = config.getRaw("season." + prefix + "StartDate");
        Object end = config.getRaw("season." + prefix + "EndDate");
        Object blend = config.getRaw("season.seasonBlendDays");
        if (!(start instanceof String s) || !SeasonalTiming.isValidMonthDay(s)
                || !(end instanceof String e) || !SeasonalTiming.isValidMonthDay(e)
                || !(blend instanceof Number number)) return null;

        // Any value other than X, including a missing one, falls back to the Z axis.
        Axis axis = "X".equalsIgnoreCase(String.valueOf((Object) config.getRaw("zones.axis"))) ? Axis.X : Axis.Z;
        Object rawRanges = config.getRaw("zones.ranges");
        List<WinterRange> ranges = new ArrayList<>();
        // A missing range list gives no ranges, but a value that is not a list, or any entry that
        // is not a parseable string, rejects the whole season.
        if (rawRanges instanceof List<?> list) {
            for (Object value : list) {
                if (!(value instanceof String text)) return null;
                var parsed = WinterConfig.parseRange(text);
                if (parsed.isEmpty()) return null;
                ranges.add(parsed.get());
            }
        } else if (rawRanges != null) {
            return null;
        }

        return new Season(new SeasonHandoff.Window(
                SeasonalTiming.dayOfYear(s), SeasonalTiming.dayOfYear(e),
                Math.clamp(number.intValue(), 0, 90)), axis, List.copyOf(ranges));
    }

    private CompanionSeasons() {
    }
}
