/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static ModelResourceLocation standalone(ResourceLocation id) { return new ModelResourceLocation(id, "standalone"); }

    public String getVariant() { return variant; }

    @Override
    public String toString() { return id + "#" + variant; }
}
