/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final Property<SlabType> TYPE = Property.create("type", SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE);

    public SlabBlock(Properties properties) {
        super(properties, TYPE);
    }
}
