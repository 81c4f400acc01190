/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * The block atlas: each stitched sprite gets its own cell in a grid; unknown ids give the missing
 * sprite, as in the game.
 */
public class TextureAtlas implements Function<ResourceLocation, TextureAtlasSprite> {
    private static final int CELLS = 64;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas() { stitch(MissingTextureAtlasSprite.getLocation()); }

    public TextureAtlasSprite stitch(ResourceLocation id) {
        return sprites.computeIfAbsent(id, key -> {
            int cell = sprites.size();
            float u = (cell % CELLS) / (float) CELLS;
            float v = (cell / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(new SpriteContents(key, new SpriteContents.FrameSize(16, 16), null, null),
                    u, u + 1f / CELLS, v, v + 1f / CELLS);
        });
    }

    @Override
    public TextureAtlasSprite apply(ResourceLocation id) {
        TextureAtlasSprite sprite = sprites.get(id);
        return sprite != null ? sprite : sprites.get(MissingTextureAtlasSprite.getLocation());
    }
}
