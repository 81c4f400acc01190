/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices of eight ints each: position, colour, UV, light and normal. */
public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;
    private final boolean ambientOcclusion;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade,
                     boolean ambientOcclusion) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
        this.ambientOcclusion = ambientOcclusion;
    }

    public int[] getVertices() { return vertices; }

    public int getTintIndex() { return tintIndex; }

    public boolean isTinted() { return tintIndex != -1; }

    public Direction getDirection() { return direction; }

    public TextureAtlasSprite getSprite() { return sprite; }

    public boolean isShade() { return shade; }

    public boolean hasAmbientOcclusion() { return ambientOcclusion; }
}
