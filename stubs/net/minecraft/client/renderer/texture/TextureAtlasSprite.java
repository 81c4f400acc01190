/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture;

/** A sprite's place on the block atlas, in UV units. */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents contents() { return contents; }

    public float getU0() { return u0; }

    public float getU1() { return u1; }

    public float getV0() { return v0; }

    public float getV1() { return v1; }

    /** The U at a fraction across the sprite. */
    public float getU(float fraction) { return u0 + (u1 - u0) * fraction; }

    public float getV(float fraction) { return v0 + (v1 - v0) * fraction; }

    @Override
    public String toString() { return "Sprite{" + contents.name() + "}"; }
}
