/*
 * Decides whether the block light at a position comes from a warm source by following block light
 * uphill from the position toward where it comes from. warm classifies a light-emitting state by
 * its registry path. warmth walks up to eight blocks, calls warm on the emitter it reaches, or
 * stops early at bright glass.
 */
package dev.talritia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block-light checks for warm light: whether a light source gives a warm glow,
 * and how strongly such a glow reaches a given position.
 */
final class CrystalLight {
    /** Every face direction, allocated once. */
    private static final Direction[] SIDES = Direction.values();

    /** Whether a light-emitting block gives warm, fire-coloured light, judged by its registry name. */
    static boolean warm(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Soul variants and sea lanterns would pass the suffix tests below (for example
        // "sea_lantern" ends with "lantern"), so they are rejected first.
        if (id.contains("soul") || id.contains("sea_lantern")) {
            return false;
        }
        return id.endsWith("lantern") || id.endsWith("torch") || id.endsWith("campfire")
                || id.endsWith("candle") || id.equals("glowstone")
                || id.equals("shroomlight") || id.equals("redstone_lamp")
                || id.equals("fire") || id.equals("furnace");
    }

    /**
     * How strongly warm light reaches {@code pos}, from 1 down to 0 for none.
     * Starting at {@code pos}, the walk steps up to eight times toward the
     * brightest neighbouring block light. It ends at a light source, which
     * counts only if it is warm, or at glass lit to at least 9, which counts at
     * 85 percent; anything else yields 0.
     */
    static float warmth(ClientLevel level, BlockPos pos) {
        int light = level.getBrightness(LightLayer.BLOCK, pos);
        // Dim positions are cut off here, so the smallest brightness that can count is 8, which
        // passes 1/6 to the smoothing curve.
        if (light < 8) {
            return 0.0F;
        }
        BlockPos.MutableBlockPos at = pos.mutable();
        BlockPos.MutableBlockPos next = pos.mutable();
        int walked = light;
        // Each move goes to a strictly brighter neighbour, starting from at least 8 with block
        // light capped at 15. So the walk can move at most seven times, and the eight checks cover
        // its last block.
        for (int step = 0; step <= 7; step++) {
            BlockState state = level.getBlockState(at);
            if (state.getLightEmission(level, at) > 0) {
                // The strength uses the brightness at the starting position, not at the source.
                // For example, light 13 passes (13-7)/6 = 1.0 and light 10 passes 0.5.
                return warm(state) ? (float) WinterAir.smooth((light - 7) / 6.0) : 0.0F;
            }
            // walked is the brightness of the current block. Glass uses divisor 5, so a start
            // light of 12 already passes 1.0 before the 0.85 factor.
            if (WinterSurfaces.glass(state) && walked >= 9) {
                return 0.85F * (float) WinterAir.smooth((light - 7) / 5.0);
            }
            Direction toward = null;
            int reaching = walked;
            for (Direction side : SIDES) {
                next.setWithOffset(at, side);
                if (level.hasChunkAt(next)) {
                    int around = level.getBrightness(LightLayer.BLOCK, next);
                    // The comparison is strict, so a neighbour only as bright as the current block
                    // is never chosen. A plateau with no brighter neighbour ends the walk with 0
                    // below.
                    if (around > reaching) {
                        reaching = around;
                        toward = side;
                    }
                }
            }
            if (toward == null) {
                return 0.0F;
            }
            at.move(toward);
            walked = reaching;
        }
        return 0.0F;
    }

    private CrystalLight() {
    }
}
