/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

public record SpriteSourceType(MapCodec<? extends SpriteSource> codec) {
}
