/*
 * Turns a day of the 366-day calendar and an inclusive window that may wrap across New Year into a
 * 0-1 winter strength. It is 0 outside the window, ramps up and down with a smoothstep over the
 * blend width at each edge, and holds at 1 in between. The int overload forwards to the double
 * one, so fractional, locally shifted days follow the same curve.
 */
package dev.talritia.client;

/**
 * Calendar envelope that keeps every seasonal effect on the same schedule.
 *
 * <p>Dates run through a leap year, where winter may wrap across New Year. A rounded square wave is
 * intentional: consumers need a settled presence between schedule changes without abrupt faces on
 * every block.</p>
 */
public final class SeasonEnvelope {
    private static final double LEAP_YEAR_DAYS = 366.0D;

    /**
     * Returns winter's strength for a whole day of the leap-year calendar.
     *
     * @param startDay inclusive winter start as a day of year, 1-366
     * @param endDay inclusive winter end, which may wrap through 366 -> 1 for the December/February range
     * @param day current day of year, normally 1-366
     * @param blendDays width of the start and end blend; zero produces a square edge
     * @return a strength in the inclusive range 0-1
     */
    public static double strength(int startDay, int endDay, int day, int blendDays) {
        return strength(startDay, endDay, (double) day, blendDays);
    }

    static double strength(int startDay, int endDay, double day, int blendDays) {
        // Measure the window and the current offset on the leap-year circle so ranges may wrap
        // around New Year.
        int length = Math.floorMod(endDay - startDay, 366) + 1;
        // The offset is floored into the range 0 to just under 366, so days before the start wrap
        // around: with start 336, day 20 gives offset 50.
        double offset = day - startDay;
        offset -= LEAP_YEAR_DAYS * Math.floor(offset / LEAP_YEAR_DAYS);
        if (offset >= length) {
            return 0.0D;
        }

        // Keep opposite blends apart in short windows while still using the full requested span
        // whenever it can fit.
        int fade = Math.min(Math.max(0, blendDays), Math.max(0, (length - 1) / 2));
        if (fade == 0) {
            return 1.0D;
        }

        // This is the distance to the nearer edge, in fade units. For 336-59 (length 90, fade 21),
        // day 341 gives 5/21 = 0.238 and strength 0.143, while the first and last days give 0.
        double distance = Math.min(offset, length - 1 - offset) / fade;
        distance = Math.clamp(distance, 0.0D, 1.0D);
        return distance * distance * (3.0D - 2.0D * distance);
    }

    private SeasonEnvelope() {
    }
}
