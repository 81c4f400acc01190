/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.phys.shapes.Shapes;

/** The few vanilla blocks the mod names or the example builds its level from. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new GrassBlock(Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of()), BlockTags.LOGS);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().noOcclusion()),
            BlockTags.LEAVES);
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(Properties.of().noOcclusion()),
            BlockTags.LEAVES);
    public static final Block SPRUCE_LEAVES = register("spruce_leaves",
            new LeavesBlock(Properties.of().noOcclusion()), BlockTags.LEAVES);
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(plant()), BlockTags.SAPLINGS);
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant()));
    public static final Block POPPY = register("poppy", new FlowerBlock(plant()), BlockTags.FLOWERS);
    public static final Block WHEAT = register("wheat", new CropBlock(plant()), BlockTags.CROPS);
    public static final Block OAK_STAIRS = register("oak_stairs",
            new StairBlock(Properties.of().noOcclusion().shape(Shapes.or(Shapes.box(0, 0, 0, 1, 0.5, 1),
                    Shapes.box(0, 0.5, 0.5, 1, 1, 1)))));
    public static final Block OAK_SLAB = register("oak_slab",
            new SlabBlock(Properties.of().noOcclusion().shape(Shapes.box(0, 0, 0, 1, 0.5, 1))));
    public static final Block GLASS = register("glass", new TransparentBlock(Properties.of().noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane",
            new IronBarsBlock(Properties.of().noOcclusion().shape(Shapes.box(0.4375, 0, 0, 0.5625, 1, 1))));
    /**
     * The campfire glows at 15 in every state here, while Minecraft's gives light only when lit.
     */
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(
            Properties.of().noOcclusion().lightLevel(15).blockEntity().shape(Shapes.box(0, 0, 0, 1, 0.4375, 1))));
    /**
     * The furnace glows at 13 in every state here, while Minecraft's gives light only when lit.
     */
    public static final Block FURNACE = register("furnace", new AbstractFurnaceBlock(Properties.of().lightLevel(13)
            .blockEntity()));
    public static final Block SNOW = register("snow",
            new SnowLayerBlock(Properties.of().noOcclusion().shape(Shapes.box(0, 0, 0, 1, 0.125, 1))));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of()));
    public static final Block ICE = register("ice", new Block(Properties.of().noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of()));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().noCollission()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().lightLevel(3)));
    public static final Block LAVA_CAULDRON = register("lava_cauldron",
            new Block(Properties.of().noOcclusion().lightLevel(15)));
    public static final Block WATER = register("water", new Block(Properties.of().liquid().noOcclusion()));

    private Blocks() {}

    private static Properties plant() { return Properties.of().shape(Shapes.box(0.2, 0, 0.2, 0.8, 0.8, 0.8)).noCollission(); }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        // Tags are filled here in code, whereas Minecraft fills them from data files when tags
        // load.
        for (TagKey<Block> tag : tags) tag.add(block);
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
