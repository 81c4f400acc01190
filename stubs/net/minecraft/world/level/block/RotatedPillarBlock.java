/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> AXIS = Property.create("axis", Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);

    public RotatedPillarBlock(Properties properties) {
        super(properties, AXIS);
    }
}
