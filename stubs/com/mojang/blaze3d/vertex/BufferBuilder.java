/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Collects vertex positions and colours; nothing is uploaded. */
public class BufferBuilder implements VertexConsumer {
    public final List<float[]> positions = new ArrayList<>();
    public final List<float[]> colors = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new float[] {x, y, z});
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        colors.add(new float[] {red, green, blue, alpha});
        return this;
    }
}
