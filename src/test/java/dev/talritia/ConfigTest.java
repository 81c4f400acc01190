/*
 * Checks the main winter config from file to behaviour: an edited and reloaded file reaching
 * WinterConfig.runtime() and queueing a rebuild, parseRange on good and bad text, refresh()
 * publishing a new snapshot with species offsets in file order, zone strength along the chosen
 * axis, calendar timing, and keyword and force-list vegetation classes. All but the parseRange
 * test run in the host and return at once when InHost.enter() returns true.
 */
package dev.talritia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.talritia.config.Axis;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterRange;

import host.InHost;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

class ConfigTest {
    @Test
    void reloadingAnEditedFileReachesRuntimeAndRebuildsChunks() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        ModConfig config = setup.container().getConfigs().getFirst();
        assertEquals("talritia-client.toml", config.getFileName());
        var file = InHost.run.resolve(config.getFileName());
        int rebuilds = setup.minecraft().levelRenderer.allChangedCount;
        // Switches the axis to X, adds the range 0,40,8 and sets leafStrength to 2.5, outside its
        // 0..1 spec range.
        Files.writeString(file, Files.readString(file).replace("axis = \"Z\"", "axis = \"X\"")
                .replace("ranges = []", "ranges = [\"0,40,8\"]").replace("leafStrength = 0.85", "leafStrength = 2.5"));
        config.load(InHost.run);
        setup.modBus().post(new ModConfigEvent.Reloading(config));
        var runtime = WinterConfig.runtime();
        assertEquals(Axis.X, runtime.axis());
        assertEquals(List.of(new WinterRange(0, 40, 8)), runtime.ranges());
        // Out of range, so the default is put back in the file.
        assertEquals(.85, runtime.leafStrength());
        assertTrue(Files.readString(file).contains("leafStrength = 0.85"));
        // A higher allChangedCount shows the level renderer was told to rebuild after the reload.
        assertTrue(setup.minecraft().levelRenderer.allChangedCount > rebuilds);
    }

    @Test
    void parseRangeReadsMinMaxFadeAndRejectsAnythingElse() {
        assertEquals(Optional.of(new WinterRange(-500, 500, 64)), WinterConfig.parseRange(" -500, 500 ,64"));
        // Reversed ends and a negative fade are expected back as 5..10 with fade 0.
        assertEquals(Optional.of(new WinterRange(5, 10, 0)), WinterConfig.parseRange("10,5,-3"));
        // Empty text, too few or too many parts, words, a blank part and a decimal all give empty.
        for (String text : List.of("", "1,2", "1,2,3,4", "a,b,c", "1,,3", "1.5,2,3")) {
            assertEquals(Optional.empty(), WinterConfig.parseRange(text), text);
        }
    }

    @Test
    void refreshPublishesANewSnapshotWithOffsetsInFileOrder() throws Throwable {
        if (InHost.enter()) return;
        InHost.setup();
        var before = WinterConfig.runtime();
        WinterConfig.SPECIES_OFFSETS.set(List.of("oak=4", "dark_oak=-9", "birch=12"));
        WinterConfig.refresh();
        var after = WinterConfig.runtime();
        assertNotSame(before, after);
        // Keys come back in the order they were set, not sorted or hashed.
        assertEquals(List.of("oak", "dark_oak", "birch"), List.copyOf(after.speciesTimingOffsets().keySet()));
        assertEquals(Map.of("oak", 4, "dark_oak", -9, "birch", 12), after.speciesTimingOffsets());
        // The spec rejects a day count that is not digits.
        assertFalse(WinterConfig.SPECIES_OFFSETS.getSpec().test(List.of("oak=four")));
    }

    @Test
    void zonesFollowTheAxisAndFadeOutsideTheirRange() throws Throwable {
        if (InHost.enter()) return;
        InHost.setup();
        InHost.set(dev.talritia.config.WinterEffectsConfig.REGIONAL, false);
        InHost.set(WinterConfig.AXIS, "X");
        InHost.set(WinterConfig.RANGES, List.of("0,10,4"));
        // Range 0..10 on X with fade 4: x 10 is inside, so 1.0 whatever z is; x 12 is 2 of 4 fade
        // blocks out, giving 0.5; x 14 is at the fade's end, giving 0.
        assertEquals(1.0, dev.talritia.client.ZoneStrength.at(new BlockPos(10, 64, 900)));
        assertEquals(0.5, dev.talritia.client.ZoneStrength.at(new BlockPos(12, 64, 0)), 1e-9);
        assertEquals(0.0, dev.talritia.client.ZoneStrength.at(new BlockPos(14, 64, 0)));
        InHost.set(WinterConfig.ENABLED, false);
        // With winter off, even x 5, inside the range, has strength 0.
        assertEquals(0.0, dev.talritia.client.ZoneStrength.at(new BlockPos(5, 64, 0)));
    }

    @Test
    void calendarTimingKeepsWinterToItsDates() throws Throwable {
        if (InHost.enter()) return;
        InHost.setup();
        var today = dev.talritia.client.SeasonalTiming.currentDate();
        String inside = today.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"));
        String away = today.plusMonths(6).format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"));
        InHost.set(WinterConfig.CALENDAR_TIMING, true);
        // Variation and blend are zero so the dates give full strength or none, with no fade.
        InHost.set(WinterConfig.VARIATION_DAYS, 0);
        InHost.set(WinterConfig.WINTER_START, inside);
        InHost.set(WinterConfig.WINTER_END, today.plusMonths(2).format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")));
        InHost.set(WinterConfig.BLEND_DAYS, 0);
        // Today is the first day of a winter running two months, so strength is 1.
        assertEquals(1.0, dev.talritia.client.SeasonalTiming.strength(null, new BlockPos(0, 64, 0)), 1e-9);
        InHost.set(WinterConfig.WINTER_START, away);
        InHost.set(WinterConfig.WINTER_END, away);
        // A one-day winter six months from today gives 0.
        assertEquals(0.0, dev.talritia.client.SeasonalTiming.strength(null, new BlockPos(0, 64, 0)), 1e-9);
    }

    @Test
    void vegetationClassificationFollowsKeywordsAndForceLists() throws Throwable {
        if (InHost.enter()) return;
        InHost.setup();
        var oak = net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState();
        assertEquals(dev.talritia.client.VegetationType.DECIDUOUS_LEAVES, dev.talritia.client.VegetationClassifier.classify(oak));
        InHost.set(WinterConfig.EVERGREEN_KEYWORDS, List.of("oak"));
        // Adding oak as an evergreen keyword reclassifies oak leaves.
        assertEquals(dev.talritia.client.VegetationType.EVERGREEN_LEAVES, dev.talritia.client.VegetationClassifier.classify(oak));
        InHost.set(WinterConfig.FORCE_EXCLUDE, List.of("minecraft:oak_leaves"));
        // A force-exclude id outranks the keyword, so the block is no vegetation at all.
        assertEquals(dev.talritia.client.VegetationType.NONE, dev.talritia.client.VegetationClassifier.classify(oak));
    }
}
