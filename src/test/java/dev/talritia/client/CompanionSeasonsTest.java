/*
 * Checks that CompanionSeasons.parse turns a companion mod's season config into a day window, an
 * axis and ranges. It gives null when zones are off, when a range is malformed or when the season
 * name has no keys.
 */
package dev.talritia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.electronwill.nightconfig.core.Config;

import dev.talritia.config.Axis;
import dev.talritia.config.WinterRange;

import java.util.List;

import org.junit.jupiter.api.Test;

class CompanionSeasonsTest {
    private static Config autumn() {
        Config config = Config.inMemory();
        config.set("season.calendarTimingEnabled", true);
        config.set("season.autumnStartDate", "09-01");
        config.set("season.autumnEndDate", "11-30");
        config.set("season.seasonBlendDays", 120);
        config.set("zones.axis", "x");
        config.set("zones.ranges", List.of("0,100,10"));
        return config;
    }

    @Test
    void companionConfigsGiveASeasonOrNothingWhenOffOrMalformed() {
        var season = CompanionSeasons.parse(autumn(), "autumn");
        // 09-01 and 11-30 are days 245 and 335 of a leap year, and the 120 blend days come back as
        // 90.
        assertEquals(new SeasonHandoff.Window(245, 335, 90), season.window());
        assertEquals(Axis.X, season.axis());
        assertEquals(List.of(new WinterRange(0, 100, 10)), season.ranges());
        Config off = autumn();
        off.set("zones.enabled", false);
        assertNull(CompanionSeasons.parse(off, "autumn"));
        Config malformed = autumn();
        malformed.set("zones.ranges", List.of("0,100"));
        assertNull(CompanionSeasons.parse(malformed, "autumn"));
        // The config holds only autumn keys, so spring finds nothing.
        assertNull(CompanionSeasons.parse(autumn(), "spring"));
    }
}
