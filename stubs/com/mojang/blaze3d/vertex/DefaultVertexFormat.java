/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();

    private DefaultVertexFormat() {}
}
