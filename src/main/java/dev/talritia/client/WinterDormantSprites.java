/*
 * A texture-atlas sprite source that first registers PlantSnowSprites, then adds two progressively
 * muted copies of vegetation textures. It gathers every block whose default state gets a dormant
 * sprite and keys it by namespace plus the last path segment. It then lists block textures whose
 * names match those blocks, a plant-part stem of them, or flower or citrus words. Each texture
 * yields stage 1 and stage 2 sprites named by WinterDormancy.spriteId, muted at 0.5 and 1.0.
 */
package dev.talritia.client;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;

final class WinterDormantSprites implements SpriteSource {
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "talritia", "dormant_flowers");
    /**
     * The unit codec has no fields, so this source takes no options from the atlas definition.
     */
    static final SpriteSourceType TYPE = new SpriteSourceType(MapCodec.unit(new WinterDormantSprites()));
    /**
     * Stripped by plantStem so that part textures such as "sunflower_top" map back to the block
     * "sunflower". The first matching suffix wins.
     */
    private static final String[] PLANT_PART_SUFFIXES = {
            "_small_leaves", "_large_leaves", "_singleleaf",
            "_top", "_bottom", "_upper", "_lower", "_side", "_stalk"
    };

    @Override
    public void run(ResourceManager resources, Output output) {
        PlantSnowSprites.register(resources, output);
        Map<ResourceLocation, VegetationType> vegetation = new HashMap<>();
        BuiltInRegistries.BLOCK.forEach(block -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            BlockState state = block.defaultBlockState();
            VegetationType type = VegetationClassifier.classify(state);
            if (WinterDormancy.usesSprite(state, type)) {
                vegetation.put(id.withPath(lastSegment(id.getPath())), type);
            }
        });

        // Item textures are skipped. Block-folder textures pass on flower words, or on citrus
        // words unless they look like logs or bark. Any other texture needs its leaf name or stem
        // to match a collected block in the texture's own namespace.
        var textures = resources.listResources("textures", root -> {
            String path = root.getPath();
            if (!path.endsWith(".png") || path.startsWith("textures/item/")) return false;
            String name = lastSegment(path);
            // Drops ".png" so the name compares against block ids.
            String rawName = name.substring(0, name.length() - 4);
            if ((path.startsWith("textures/block/") || path.startsWith("textures/blocks/"))
                    && (WinterDormancy.flowerName(rawName)
                    || WinterDormancy.citrusName(rawName) && !WinterDormancy.isWoodySprite(rawName))) {
                return true;
            }
            return vegetation.containsKey(root.withPath(rawName))
                    || vegetation.containsKey(root.withPath(plantStem(rawName)));
        });
        textures.forEach((location, resource) -> {
            // Converts a file path such as textures/block/poppy.png into the sprite id
            // block/poppy.
            ResourceLocation id = TEXTURE_ID_CONVERTER.fileToId(location);
            String path = lastSegment(id.getPath());
            // Flower textures are muted on every pixel. Other plants change only coloured pixels,
            // which keeps grey, white and black details intact.
            boolean flower = WinterDormancy.flowerName(path)
                    || vegetation.get(id.withPath(plantStem(path))) == VegetationType.FLOWER;
            for (int stage = 1; stage <= 2; stage++) {
                ResourceLocation stageId = WinterDormancy.spriteId(id, stage);
                double fraction = stage / 2.0;
                // The same resource is loaded once per stage, and each load gets its own image to
                // recolour.
                output.add(stageId, loader ->
                        loader.loadSprite(stageId, resource, (loadedId, info, image, animation) -> {
                            for (int y = 0; y < image.getHeight(); y++) {
                                for (int x = 0; x < image.getWidth(); x++) {
                                    int rgba = image.getPixelRGBA(x, y);
                                    if (flower || chromatic(rgba)) {
                                        image.setPixelRGBA(x, y, mutePixel(rgba, fraction));
                                    }
                                }
                            }
                            return new SpriteContents(loadedId, info, image, animation);
                        }));
            }
        });
    }

    /**
     * Pixels are read with red in the low byte, so red and blue are swapped into 0xRRGGBB for
     * muted and swapped back. Fully transparent pixels are returned unchanged.
     */
    static int mutePixel(int rgba, double amount) {
        if (rgba >>> 24 == 0) return rgba;
        int rgb = rgba & 0xFF00 | rgba >> 16 & 0xFF | (rgba & 0xFF) << 16;
        int muted = WinterDormancy.muted(rgb, amount);
        int alpha = rgba & 0xFF000000;
        return alpha | (muted & 0xFF) << 16 | muted & 0xFF00 | muted >> 16;
    }

    /**
     * A pixel counts as coloured when its channels spread by more than 10. For example, (120, 115,
     * 112) spreads 8 and stays untouched. Alpha is ignored.
     */
    static boolean chromatic(int rgba) {
        int red = rgba & 0xFF;
        int green = rgba >> 8 & 0xFF;
        int blue = rgba >> 16 & 0xFF;
        return Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) > 10;
    }

    /**
     * For example, "rose_bush_top" becomes "rose_bush" and "wheat_stage3" becomes "wheat". Without
     * a suffix or "_stage", the path comes back as is.
     */
    private static String plantStem(String path) {
        for (String suffix : PLANT_PART_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return path.substring(0, path.length() - suffix.length());
            }
        }
        int growth = path.lastIndexOf("_stage");
        return growth >= 0 ? path.substring(0, growth) : path;
    }

    /**
     * Returns the whole string when it contains no '/'.
     */
    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }
}
