/*
 * Derives bare-branch weights where winter's window meets an autumn or spring window on the
 * 366-day calendar. It also provides curves that turn a 0-1 season phase into snow and branch
 * zones. Each handoff measures the signed gap between the facing edges and returns 0 unless both
 * windows are partial and close enough. Autumn's weight then ramps up toward winter's opening
 * fade, while spring's weight holds at 1 and ramps down once spring begins.
 */
package dev.talritia.client;

/**
 * Phase contract between Winter's primary envelope and companion seasonal systems.
 *
 * <p>The primary window is authoritative. An adjacent season may contribute across the length of our
 * overlap only; outside that region Winter follows its own envelope alone. This keeps late snowmelt
 * and early bud movement unchanged while giving branches one continuous rail from stripped autumn to
 * summer to bare spring.</p>
 */
public final class SeasonHandoff {
    /** Inclusive circular calendar days and the blend width used by their season runtime. */
    public record Window(int start, int end, int blend) {
        int length() {
            return Math.floorMod(end - start, YEAR) + 1;
        }

        int fade() {
            return Math.clamp(blend, 0, (length() - 1) / 2);
        }
    }

    private static final int MAX_GAP = 60;
    private static final int YEAR = 366;

    /** Bare-branch weight where autumn ends near winter's start. */
    public static double autumnBranches(Window winter, Window autumn, int day) {
        // Example: winter starts on 336 with fade 21, and autumn ends on 341 (gap 5) with fade 10.
        // Effective is -5, so the weight climbs from day 331 to day 341 and stays at 1 through day
        // 357.
        int gap = signedDistance(winter.start(), autumn.end());
        if (winter.length() == YEAR || autumn.length() == YEAR
                || gap < -MAX_GAP || gap > winter.fade() || gap >= autumn.length() - 1) {
            return 0.0D;
        }
        int fade = Math.max(1, autumn.fade());
        int effective = gap - fade;
        int summer = Math.floorMod(day - winter.start() - effective, YEAR);
        return summer > winter.fade() - effective
                ? 0.0D : smooth((double) summer / fade);
    }

    /** Bare-branch weight where spring starts near winter's end. */
    public static double springBranches(Window winter, Window spring, int day) {
        int gap = signedDistance(winter.end(), spring.start());
        if (winter.length() == YEAR || spring.length() == YEAR
                || gap > MAX_GAP || gap < -winter.fade() || gap + spring.length() - 1 <= 0) {
            return 0.0D;
        }
        int fade = Math.max(1, spring.fade());
        // springDay counts from winter's end minus its fade, so the smooth argument is days since
        // spring starts. With winter ending on 59 (fade 21) and spring starting on 65 (fade 10),
        // the weight is 1 from day 38 to 65 and falls to 0 by day 75.
        int springDay = Math.floorMod(day - winter.end() + winter.fade(), YEAR);
        return 1.0D - smooth((double) (springDay - winter.fade() - gap) / fade);
    }

    /**
     * Snow's overlap deliberately falls in the melt-shaped half of a season envelope. The resulting
     * oversupply gives terrain visible exposure variance; a flat handoff leaves every patch at the
     * same coverage.
     */
    public static double snowZone(double windowPhase) {
        // The zone is 0 up to phase 0.5, then follows a curve that starts with slope 1.55 and
        // reaches 1 at phase 1; phase 0.75 gives 0.6375.
        double zone = Math.clamp((windowPhase - 0.5D) * 2.0D, 0.0D, 1.0D);
        return zone * (1.55D - 0.55D * zone);
    }

    /** Smooth branch weight that reaches full strength at 40% of the envelope. */
    public static double branchZone(double windowPhase) {
        return smooth(windowPhase / 0.4D);
    }

    private static int signedDistance(int from, int to) {
        // Gives the shortest signed step between two days on the circle, in the range -183 to 182:
        // from 336 to 331 is -5, and from 360 to 5 is 11.
        return Math.floorMod(to - from + YEAR / 2, YEAR) - YEAR / 2;
    }

    private static double smooth(double progress) {
        progress = Math.clamp(progress, 0.0D, 1.0D);
        return progress * progress * (3.0D - 2.0D * progress);
    }

    private SeasonHandoff() {
    }
}
