/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing",
            java.util.List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final Property<Boolean> LIT = Property.create("lit", false, true);

    private BlockStateProperties() {}
}
