/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static ResourceLocation getLocation() { return LOCATION; }
}
