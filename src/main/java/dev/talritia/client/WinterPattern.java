/*
 * Deterministic coordinate noise. hash gives a value in [0, 1) per integer cell and salt, and
 * field blends the four surrounding cell values with WinterAir.smooth weights. selected, tone,
 * district and contour build thresholds and warps on top of field.
 */
package dev.talritia.client;

public final class WinterPattern {
    private WinterPattern() {}

    /**
     * amount acts as the coverage fraction. 0 and 1 return at once, so the result is exact at both
     * ends.
     */
    public static boolean selected(double amount, int x, int z, int salt) {
        if (amount <= 0) return false;
        if (amount >= 1) return true;
        return amount > field(x, z, 5, salt);
    }

    static double field(int x, int z, int scale, int salt) {
        int cellX = Math.floorDiv(x, scale);
        int cellZ = Math.floorDiv(z, scale);
        double fadeX = WinterAir.smooth((double) Math.floorMod(x, scale) / scale);
        double fadeZ = WinterAir.smooth((double) Math.floorMod(z, scale) / scale);
        double top = hash(cellX, cellZ, salt) * (1 - fadeX)
                + hash(cellX + 1, cellZ, salt) * fadeX;
        double bottom = hash(cellX, cellZ + 1, salt) * (1 - fadeX)
                + hash(cellX + 1, cellZ + 1, salt) * fadeX;
        return top + (bottom - top) * fadeZ;
    }

    /**
     * size 10 gives a coarse scale of 50 and a fine scale of 16. The 0.73/0.27 mix is mapped by 2v
     * - 1 so it centres on zero.
     */
    static double district(int x, int z, int size) {
        int coarse = Math.clamp(size * 5, 32, 120);
        int fine = Math.max(9, coarse / 3);
        double value = 0.73 * field(x, z, coarse, 0x28B)
                + 0.27 * field(x, z, fine, 0x49);
        return 2 * value - 1;
    }

    /**
     * The warp term vanishes at 0 and 1 and is largest at 0.5, where it shifts the value by up to
     * 0.205 × district.
     */
    static double contour(double coarse, int x, int z, int size) {
        if (coarse <= 0 || coarse >= 1) return coarse;
        return coarse + 0.82 * coarse * (1 - coarse) * district(x, z, size);
    }

    /**
     * All three tests share one salt, so they read the same field value: below 0.32 gives 3, below
     * 0.5 gives 2, below 0.67 gives 1, and anything else gives 0.
     */
    static int tone(int x, int z) {
        if (selected(0.32, x, z, 0xCF)) return 3;
        if (selected(0.50, x, z, 0xCF)) return 2;
        return selected(0.67, x, z, 0xCF) ? 1 : 0;
    }

    // Mixes the coordinates with a 64-bit finalizer and maps the top 53 bits to [0, 1).
    public static double hash(int x, int z, int salt) {
        long value = x * 341873128712L + z * 132897987541L + salt * 0x9E3779B9L;
        value = (value ^ value >>> 30) * 0xBF58476D1CE4E5B9L;
        value = (value ^ value >>> 27) * 0x94D049BB133111EBL;
        return ((value ^ value >>> 31) >>> 11) * 0x1.0p-53;
    }
}
