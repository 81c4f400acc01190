/*
 * Builds snow-covered copies of plant textures for the block atlas. register walks every
 * registered block that PlantSnow.kind calls CROP or PLANT, follows its blockstate and model JSON
 * to collect the textures it uses, and keeps flowers in a separate collector. Each collected
 * texture is then loaded and rewritten twice, as variants 1 and 2: powder picks the pixels to
 * change and coat recolours them. Flower textures also get a muted, dry set. id builds each sprite
 * name from the source texture, the variant and the muting flag.
 */
package dev.talritia.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;

/** Registers snow-powdered copies of plant textures; flower textures are muted before powdering. */
final class PlantSnowSprites
{
    private final ResourceManager resources;
    /**
     * Models and blockstates already read in this collector; this stops loops in parent chains and
     * repeated reads of shared models.
     */
    private final Set<ResourceLocation> models = new HashSet<>();
    /**
     * Textures to powder, as admitted by texture() after its exclusions.
     */
    private final Set<ResourceLocation> textures = new HashSet<>();

    private PlantSnowSprites(ResourceManager resources)
    {
        this.resources = resources;
    }

    static void register(ResourceManager resources, SpriteSource.Output output)
    {
        PlantSnowSprites normal = new PlantSnowSprites(resources);
        // Flowers get their own collector so their textures can be loaded again with muting; each
        // collector keeps its own visited-model set.
        PlantSnowSprites dormant = new PlantSnowSprites(resources);
        BuiltInRegistries.BLOCK.forEach(block -> {
            BlockState state = block.defaultBlockState();
            PlantSnow.Kind kind = PlantSnow.kind(state);
            if (kind != PlantSnow.Kind.CROP && kind != PlantSnow.Kind.PLANT) return;
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
            // Only PLANT blocks can be routed to the muted set; crops always stay in the normal
            // one.
            PlantSnowSprites target = kind == PlantSnow.Kind.PLANT && WinterDormancy.isFlower(state, blockId.getPath())
                ? dormant : normal;
            target.read(blockId.withPath("blockstates/" + blockId.getPath() + ".json"), 0);
            // The guessed block/<path> texture is added as well; load skips it when no such file
            // exists.
            target.texture(blockId.withPath("block/" + blockId.getPath()));
        });
        // Flower textures join the normal set too, so each flower texture gets both an unmuted and
        // a muted copy.
        normal.textures.addAll(dormant.textures);
        normal.load(output, false);
        dormant.load(output, true);
    }

    private void load(SpriteSource.Output output, boolean mute)
    {
        for (ResourceLocation id : textures)
        {
            // The converter maps minecraft:block/fern to minecraft:textures/block/fern.png; a
            // texture that no pack provides produces no sprite.
            Optional<Resource> resource = resources.getResource(SpriteSource.TEXTURE_ID_CONVERTER.idToFile(id));
            if (resource.isEmpty()) continue;
            for (int variant = 1; variant <= 2; variant++)
            {
                // A final copy of the loop counter for capture by the loader lambda.
                final int snowVariant = variant;
                ResourceLocation sprite = id(id, snowVariant, mute);
                output.add(sprite, loader -> loader.loadSprite(sprite, resource.get(), (location, size, image, metadata) -> {
                    // Muting covers every pixel of the whole image, all frames included, before
                    // powdering, so coat's colour tests see the muted values.
                    if (mute) for (int y = 0; y < image.getHeight(); y++)
                        for (int x = 0; x < image.getWidth(); x++)
                            image.setPixelRGBA(x, y, WinterDormantSprites.mutePixel(image.getPixelRGBA(x, y), 0.95));
                    // Seeding with the source id's hash gives both variants the same pattern base;
                    // variant only changes how much snow coat adds.
                    powder(image, size.width(), size.height(), snowVariant, id.hashCode());
                    return new SpriteContents(location, size, image, metadata);
                }));
            }
        }
    }

    /**
     * minecraft:block/fern with variant 2 and mute gives
     * talritia:powder/dry/2/minecraft/block/fern; keeping the source namespace as a segment
     * stops textures from different namespaces colliding.
     */
    static ResourceLocation id(ResourceLocation source, int variant, boolean mute)
    {
        return ResourceLocation.fromNamespaceAndPath("talritia",
            (mute ? "powder/dry/" : "powder/") + variant + "/" + source.getNamespace() + "/" + source.getPath());
    }

    private void read(ResourceLocation model, int depth)
    {
        // Stops past 32 nested model reads or on a model already read; a missing file just ends
        // that branch.
        if (depth > 32 || !models.add(model)) return;
        Optional<Resource> file = resources.getResource(model);
        if (file.isEmpty()) return;
        // Unreadable files and malformed or unexpected JSON are ignored, so one broken model only
        // loses its own textures.
        try (BufferedReader reader = file.get().openAsReader()) { references(JsonParser.parseReader(reader), depth + 1); }
        catch (IOException | JsonParseException | IllegalStateException ignored) { }
    }

    private void references(JsonElement element, int depth)
    {
        // A separate nesting limit for the JSON tree; each array element, nested object and model
        // hop adds to depth.
        if (depth > 48) return;
        if (element.isJsonArray()) for (JsonElement child : element.getAsJsonArray()) references(child, depth + 1);
        else if (element.isJsonObject()) for (Map.Entry<String, JsonElement> pair : element.getAsJsonObject().entrySet())
        {
            JsonElement value = pair.getValue();
            switch (pair.getKey())
            {
                // Blockstate variants name their model with "model" and models name their base
                // with "parent"; both resolve to a model file, e.g. minecraft:block/fern becomes
                // minecraft:models/block/fern.json.
                case "parent", "model" ->
                {
                    if (value.isJsonPrimitive())
                    {
                        ResourceLocation parent = ResourceLocation.tryParse(value.getAsString());
                        if (parent != null) read(parent.withPath("models/" + parent.getPath() + ".json"), depth);
                    }
                }
                case "textures" ->
                {
                    if (value.isJsonObject()) for (Map.Entry<String, JsonElement> texture : value.getAsJsonObject().entrySet())
                    {
                        // The particle texture and #-references to other texture keys are not
                        // collected; only direct texture ids are.
                        if (texture.getKey().equals("particle") || !texture.getValue().isJsonPrimitive()) continue;
                        String path = texture.getValue().getAsString();
                        if (!path.startsWith("#")) texture(ResourceLocation.tryParse(path));
                    }
                }
                // These sections are not searched for models or textures.
                case "elements", "display", "overrides", "when" ->
                {
                }
                default ->
                {
                    // Any other key, such as variants, multipart or apply, is searched recursively
                    // for model and texture entries.
                    if (value.isJsonObject() || value.isJsonArray()) references(value, depth + 1);
                }
            }
        }
    }

    private void texture(ResourceLocation id)
    {
        if (id == null) return;
        String path = id.getPath();
        // Item textures, rope, trellis, planks, farmland, dirt, pots, sticks, poles, supports and
        // woody sprites are never powdered.
        if (path.startsWith("item/") || path.contains("rope") || path.contains("trellis") || path.contains("planks")
            || path.contains("farmland") || path.endsWith("/dirt") || path.contains("flower_pot")
            || path.contains("stick") || path.endsWith("_pole") || path.endsWith("_support")
            || WinterDormancy.isWoodySprite(path)) return;
        textures.add(id);
    }

    /** Powders every opaque column of each animation frame with snow, working from the top down. */
    static void powder(NativeImage image, int width, int height, int variant, int seed)
    {
        // Snow is laid in texels of a sixteenth of the frame's smaller side: 16 pixels gives 1, 32
        // gives 2, and anything under 16 still gives 1.
        int texel = Math.max(1, Math.min(width, height) / 16);
        // width and height are one frame's size; the image may hold several frames tiled down and
        // across, and each one is powdered on its own.
        for (int frameTop = 0; frameTop + height <= image.getHeight(); frameTop += height)
            for (int frameLeft = 0; frameLeft + width <= image.getWidth(); frameLeft += width)
                for (int x = 0; x < width; x++)
            {
                // bottom ends at the column's lowest opaque pixel (alpha at least 128), or -1 if
                // there is none, in which case nothing in the column changes.
                int top = -1, len = 0, bottom = height - 1;
                while (bottom >= 0 && (image.getPixelRGBA(frameLeft + x, frameTop + bottom) >>> 24) < 128) bottom--;
                for (int y = 0; y <= bottom; y++)
                {
                    int argb = image.getPixelRGBA(frameLeft + x, frameTop + y);
                    // A transparent gap resets len, so each opaque run in the column has its own
                    // top texel where step is 0.
                    if ((argb >>> 24) < 128) { len = 0; continue; }
                    if (top < 0) top = y;
                    // step counts texels since the run began: with texel 2, the run's pixels 0–1
                    // give 0 and 2–3 give 1.
                    int step = len++ / texel;
                    // Subtracting step texels keeps the row argument near the run's first row
                    // (exactly that row when texel is 1), so family holds steady down a run while
                    // detail varies per texel.
                    double family = WinterPattern.hash(x / (texel * 2), (y - step * texel) / (texel * 2), seed);
                    double detail = WinterPattern.hash(x / texel, y / texel, seed + 53);
                    // onset counts texels from the column's first opaque pixel, not from the
                    // current run.
                    int onset = (y - top) / texel;
                    // The last texel above the column's bottom stays bare unless the column spans
                    // at least five texels; columns shorter than four texels always use variant 1.
                    if (bottom - y >= texel || bottom - top >= 5 * texel)
                        image.setPixelRGBA(frameLeft + x, frameTop + y, coat(argb, step, onset,
                            bottom - top < 4 * texel ? 1 : variant, family, detail));
                }
            }
    }

    /**
     * Returns the new colour for one pixel, reading red from the low byte and blue from bits 16–23
     * and keeping alpha unchanged.
     */
    static int coat(int argb, int step, int onset, int variant, double family, double detail)
    {
        int red = argb & 0xff, green = argb >> 8 & 0xff, blue = argb >> 16 & 0xff;
        // Example: red 200, green 100, blue 90 passes the first test, since 200 > 142 and 200 >
        // 99, so the pixel is kept.
        boolean vivid = red > green * 1.32 + 10 && red > blue * 1.10
            || blue > green * 1.08 + 5 && blue > red * 1.14
            || red > green * 1.18 && blue > green * 1.18;
        // Strongly coloured texels (blossoms, berries) and transparent texels stay untouched.
        if (vivid || argb >>> 24 < 128) return argb;
        // The first texel row is always crest; variant 2 with family above 0.21 adds a second row,
        // and family above 0.82 one more.
        boolean crest = onset < 1 + (variant == 2 && family > 0.21 ? 1 : 0) + (family > 0.82 ? 1 : 0);
        // cap covers the top texel of each run, more readily within six texels of the column's
        // top.
        boolean cap = step == 0 && family + detail * 0.23 > (onset < 6 ? 0.48 : 0.88);
        // bed adds scattered patches, more often in variant 2, only within ten texels of the top.
        boolean bed = family > (variant == 2 ? 0.81 : 0.93) && detail > 0.24 && onset < 10;
        int base = argb & 0xff000000;
        if (crest || cap || bed)
        {
            // Snow-covered texels use one neutral shelf rather than deriving snow from each texel.
            int paleness = crest && onset == 0 ? 241 : step == 0 ? 227 : bed ? 196 : 211;
            paleness += (int)(detail * 14);
            return base | Math.min(255, paleness + 14) << 16 | Math.min(255, paleness + 8) << 8 | paleness;
        }
        // Other pixels are pulled 40% (variant 2: 50%) toward a slightly blue gray: red 60, green
        // 120, blue 40 has gray 94 and becomes 77, 113, 66 in variant 1.
        int gray = (red * 3 + green * 6 + blue) / 10;
        int powder = variant == 2 ? 5 : 4;
        red = (red * (10 - powder) + (gray + 9) * powder) / 10;
        green = (green * (10 - powder) + (gray + 10) * powder) / 10;
        blue = (blue * (10 - powder) + (gray + 13) * powder) / 10;
        return base | Math.min(255, blue) << 16 | Math.min(255, green) << 8 | Math.min(255, red);
    }
}
