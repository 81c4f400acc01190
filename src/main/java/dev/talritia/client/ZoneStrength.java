/*
 * Gives the winter strength from 0 to 1 at a block. It is full while filming with the mod enabled
 * and zero when disabled. Otherwise it is the strongest configured range along the chosen axis,
 * which the regional landscape option can reshape into contours.
 */
package dev.talritia.client;

import dev.talritia.config.Axis;
import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;
import dev.talritia.config.WinterRange;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class ZoneStrength {
    private ZoneStrength() {
    }

    public static double at(BlockPos position) {
        RuntimeSettings settings = WinterConfig.runtime();
        if (SeasonalTiming.filming() && settings.enabled()) {
            return 1.0D;
        }
        if (!settings.enabled()) {
            return 0.0D;
        }
        double coarse = at(position, settings.axis(), settings.ranges());
        return WinterEffectsConfig.runtime().landscape().regional()
                ? WinterPattern.contour(coarse, position.getX(), position.getZ(), settings.colorPatchSize())
                : coarse;
    }

    static double at(BlockPos position, Axis axis, List<WinterRange> ranges) {
        // With no ranges configured, winter applies everywhere at full strength.
        if (ranges.isEmpty()) {
            return 1.0D;
        }
        int coordinate = axis.coordinate(position);
        double strongest = 0.0D;
        for (WinterRange range : ranges) {
            strongest = Math.max(strongest, range.strengthAt(coordinate));
            // Stops once a range reaches 1, and a strength above 1 is returned as 1.
            if (strongest >= 1.0D) {
                return 1.0D;
            }
        }
        return strongest;
    }
}
