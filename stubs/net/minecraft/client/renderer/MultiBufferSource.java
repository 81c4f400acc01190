/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** One builder per layer; endBatch adds the layer's vertex count to what was drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();
        public final Map<String, Integer> drawnVertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, key -> new BufferBuilder());
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder != null) drawnVertices.merge(type.toString(), builder.positions.size(), Integer::sum);
        }
    }
}
