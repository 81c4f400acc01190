/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1f;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public float getQuadSize(float partialTick) { return quadSize; }
}
