/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
    public CampfireBlock(Properties properties) {
        super(properties, net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT);
    }
}
