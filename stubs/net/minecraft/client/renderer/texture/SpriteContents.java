/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name, FrameSize size, NativeImage image, Object metadata) {
    public record FrameSize(int width, int height) {}
}
