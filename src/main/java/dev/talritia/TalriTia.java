/*
 * Holds the mod id that the client entry point and event handlers share.
 */
package dev.talritia;

public final class TalriTia {
    public static final String MOD_ID = "talritia";

    private TalriTia() {
    }
}
