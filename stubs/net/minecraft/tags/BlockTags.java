/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> CROPS = create("crops");

    private BlockTags() {}

    private static TagKey<Block> create(String name) { return new TagKey<>(ResourceLocation.withDefaultNamespace(name)); }
}
