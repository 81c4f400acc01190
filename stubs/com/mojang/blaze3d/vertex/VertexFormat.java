/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public enum Mode { QUADS }
}
