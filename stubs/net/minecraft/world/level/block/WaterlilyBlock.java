/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

public class WaterlilyBlock extends BushBlock {
    public WaterlilyBlock(Properties properties) {
        super(properties);
    }
}
