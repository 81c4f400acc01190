/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named draw layer; the stand-in draws nothing, it only tells layers apart. */
public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType ENTITY_CUTOUT_NO_CULL = new RenderType("entity_cutout_no_cull");

    private RenderType(String name) { super(name, () -> {}, () -> {}); }

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                      boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    CompositeState state) {
        // Format, mode, buffer size and state are ignored here. In Minecraft the created layer
        // carries them.
        return new RenderType(name);
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    public static RenderType debugQuads() { return DEBUG_QUADS; }

    /**
     * The texture is ignored and one layer is shared here. Minecraft makes a separate layer for
     * each texture.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return ENTITY_CUTOUT_NO_CULL; }

    public static final class CompositeState {
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            public Builder setShaderState(RenderStateShard shard) { return this; }

            public Builder setTransparencyState(RenderStateShard shard) { return this; }

            public Builder setCullState(RenderStateShard shard) { return this; }

            public Builder setWriteMaskState(RenderStateShard shard) { return this; }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
