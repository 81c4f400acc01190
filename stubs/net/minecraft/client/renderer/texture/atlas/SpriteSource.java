/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Adds sprites to an atlas while it is stitched. */
public interface SpriteSource {
    FileToIdConverter TEXTURE_ID_CONVERTER = new FileToIdConverter("textures", ".png");

    void run(ResourceManager resources, Output output);

    SpriteSourceType type();

    interface Output {
        void add(ResourceLocation id, Function<Loader, SpriteContents> supplier);
    }

    /** Reads a texture and hands it to the constructor, which may change the pixels first. */
    interface Loader {
        SpriteContents loadSprite(ResourceLocation id, Resource resource, Constructor constructor);
    }

    interface Constructor {
        SpriteContents create(ResourceLocation id, SpriteContents.FrameSize size, NativeImage image, Object metadata);
    }
}
