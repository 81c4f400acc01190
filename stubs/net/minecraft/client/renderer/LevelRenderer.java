/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Keeps which render sections wait for a rebuild, and draws the weather as one sheet per column
 * around the camera into plain vertex lists.
 */
public class LevelRenderer {
    private static final ResourceLocation RAIN_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/rain.png");
    private static final ResourceLocation SNOW_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/snow.png");
    private final Minecraft minecraft;
    public final Set<Long> dirtySections = new LinkedHashSet<>();
    public int allChangedCount;
    public int rainTicks;
    public BufferBuilder rain = new BufferBuilder();
    public BufferBuilder snow = new BufferBuilder();
    public ResourceLocation lastTexture;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    public void allChanged() {
        // Only counts the call and empties the dirty set; Minecraft rebuilds every section
        // instead.
        allChangedCount++;
        dirtySections.clear();
    }

    /**
     * Only records the section; Minecraft schedules its rebuild.
     */
    public void setSectionDirty(int x, int y, int z) { dirtySections.add(BlockPos.asLong(x, y, z)); }

    /** Rain splashes and sounds, once per tick while it rains. */
    public void tickRain(Camera camera) {
        // Only counts ticks; Minecraft spawns splash particles and plays rain sounds here.
        if (minecraft.level != null && minecraft.level.getRainLevel(1f) > 0) rainTicks++;
    }

    public void renderSnowAndRain(float partialTick, double camX, double camY, double camZ) {
        // Fills fresh vertex lists that the caller reads back instead of drawing; Minecraft draws
        // textured quads.
        rain = new BufferBuilder();
        snow = new BufferBuilder();
        ClientLevel level = minecraft.level;
        float rainLevel = level.getRainLevel(partialTick);
        if (rainLevel <= 0) return;
        int cx = (int) Math.floor(camX);
        int cy = (int) Math.floor(camY);
        int cz = (int) Math.floor(camZ);
        // Always a 5-block radius; Minecraft uses 10 with fancy graphics.
        for (int z = cz - 5; z <= cz + 5; z++) {
            for (int x = cx - 5; x <= cx + 5; x++) {
                BlockPos pos = new BlockPos(x, cy, z);
                Biome biome = level.getBiome(pos).value();
                if (!biome.hasPrecipitation()) continue;
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                float bottom = (float) (Math.max(ground, cy - 5) - camY);
                float top = (float) (Math.max(ground, cy + 5) - camY);
                if (bottom >= top) continue;
                float dx = (float) (x + 0.5 - camX);
                float dz = (float) (z + 0.5 - camZ);
                float alpha = ((1 - (dx * dx + dz * dz) / 25f) * 0.5f + 0.5f) * rainLevel;
                Biome.Precipitation kind = biome.getPrecipitationAt(pos);
                if (kind == Biome.Precipitation.RAIN) {
                    lastTexture = RAIN_LOCATION;
                    rain.addVertex(dx - 0.5f, top, dz).setColor(1f, 1f, 1f, alpha);
                    rain.addVertex(dx + 0.5f, top, dz).setColor(1f, 1f, 1f, alpha);
                    rain.addVertex(dx + 0.5f, bottom, dz).setColor(1f, 1f, 1f, alpha);
                    rain.addVertex(dx - 0.5f, bottom, dz).setColor(1f, 1f, 1f, alpha);
                } else if (kind == Biome.Precipitation.SNOW) {
                    lastTexture = SNOW_LOCATION;
                    snow.addVertex(dx - 0.5f, top, dz).setColor(1f, 1f, 1f, alpha);
                    snow.addVertex(dx + 0.5f, top, dz).setColor(1f, 1f, 1f, alpha);
                    snow.addVertex(dx + 0.5f, bottom, dz).setColor(1f, 1f, 1f, alpha);
                    snow.addVertex(dx - 0.5f, bottom, dz).setColor(1f, 1f, 1f, alpha);
                }
            }
        }
    }
}
