/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class SnowLayerBlock extends Block {
    public static final Property<Integer> LAYERS = Property.range("layers", 1, 8);

    public SnowLayerBlock(Properties properties) {
        super(properties, LAYERS);
    }
}
