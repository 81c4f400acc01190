/*
 * Exposes the private map in BlockColors from each block to its color provider through a Mixin
 * accessor, so mod code can read the registered providers.
 */
package dev.talritia.mixin;

import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BlockColors.class)
public interface BlockColorsAccessor {
    @Accessor("blockColors")
    Map<Block, BlockColor> talritia$providers();
}
