/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    public static final Property<Integer> DISTANCE = Property.range("distance", 1, 7);

    public LeavesBlock(Properties properties) {
        super(properties, DISTANCE);
    }
}
