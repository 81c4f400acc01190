/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer.block;

import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockModelShaper {
    private BlockModelShaper() {}

    /** The block id with its property values as the variant, e.g. minecraft:snow#layers=2. */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getValues().entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + String.valueOf(entry.getValue()).toLowerCase())
                .sorted().collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }
}
