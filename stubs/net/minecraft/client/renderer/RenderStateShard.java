/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color", () -> {}, () -> {});
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent", () -> {},
            () -> {});
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull", () -> {}, () -> {});
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write", () -> {}, () -> {});
    protected final String name;

    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.name = name; }

    @Override
    public String toString() { return name; }
}
