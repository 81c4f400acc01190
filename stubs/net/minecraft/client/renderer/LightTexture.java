/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {}

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }

    public static int block(int packed) { return packed >>> 4 & 0xF; }

    public static int sky(int packed) { return packed >>> 20 & 0xF; }
}
