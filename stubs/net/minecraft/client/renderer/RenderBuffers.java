/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource source = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return source; }
}
