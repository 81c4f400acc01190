/*
 * Runs the client inside a test host and checks winter's atmosphere end to end: wind sound and
 * snow particles once ticks run, and their stop on logout; fog colour, fog distance and footstep
 * sounds; quieter mob sounds, a shifted sky and registered leaf colour providers; snow drawn in
 * place of rain; and section rebuilds queued when a chunk loads. Each test returns at once when
 * InHost.enter() returns true, and otherwise sets up the host and ticks the client before posting
 * events or reading renderer state.
 */
package dev.talritia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talritia.config.WinterConfig;
import dev.talritia.mixin.BlockColorsAccessor;

import host.InHost;

import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class AtmosphereTest {
    /**
     * True when any playing sound's path starts with winter_wind, whatever its namespace.
     */
    private static boolean windPlaying(host.ExampleStart.Setup setup) {
        return setup.minecraft().getSoundManager().playing.stream()
                .anyMatch(sound -> sound.getLocation().getPath().startsWith("winter_wind"));
    }

    /**
     * A plain sound in the default namespace at volume and pitch 1, placed at 12.5, 64, 10.5, used
     * as input for the event and volume checks.
     */
    private static SimpleSoundInstance sound(String path, SoundSource source) {
        return new SimpleSoundInstance(new SoundEvent(ResourceLocation.withDefaultNamespace(path)), source, 1, 1,
                RandomSource.create(), 12.5, 64, 10.5);
    }

    @Test
    void clientTicksStartWindAndSnowfallAndLoggingOutStopsThem() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        InHost.tick(40);
        assertTrue(windPlaying(setup));
        assertTrue(setup.minecraft().particleEngine.particles.stream().anyMatch(p -> p.isAlive()));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(windPlaying(setup));
    }

    @Test
    void fogTurnsColdAndCloserAndFootstepsCrunchOnSnow() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        InHost.tick(40);
        var camera = setup.minecraft().gameRenderer.getMainCamera();
        // The fog starts at 0.75, 0.85, 1; winter must raise the red part above 0.75.
        var colour = new ViewportEvent.ComputeFogColor(camera, 0.75f, 0.85f, 1f);
        NeoForge.EVENT_BUS.post(colour);
        assertTrue(colour.getRed() > 0.75f);
        // Terrain fog with near 96 and far 192 must be cancelled with the near plane pulled in.
        var distance = new ViewportEvent.RenderFog(camera, FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, 96, 192);
        NeoForge.EVENT_BUS.post(distance);
        assertTrue(distance.isCanceled() && distance.getNearPlaneDistance() < 96);
        var step = new PlaySoundEvent(sound("block.grass.step", SoundSource.PLAYERS));
        NeoForge.EVENT_BUS.post(step);
        assertEquals("block.snow.step", step.getSound().getLocation().getPath());
        // The same step sound from the BLOCKS source must be left as grass.
        var indoors = new PlaySoundEvent(sound("block.grass.step", SoundSource.BLOCKS));
        NeoForge.EVENT_BUS.post(indoors);
        assertEquals("block.grass.step", indoors.getSound().getLocation().getPath());
    }

    @Test
    void mixinsQuietSoundsShiftTheSkyAndReadColourProviders() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        InHost.tick(40);
        assertTrue(sound("entity.cow.ambient", SoundSource.NEUTRAL).getVolume() < 1);
        // Ambient cave sound keeps full volume while the cow's neutral sound is lowered.
        assertEquals(1f, sound("ambient.cave", SoundSource.AMBIENT).getVolume());
        Vec3 sky = setup.level().getSkyColor(Vec3.ZERO, 1);
        assertTrue(sky.x > 0.47 + 1e-3, sky.toString());
        assertTrue(((BlockColorsAccessor) setup.minecraft().getBlockColors()).talritia$providers()
                .containsKey(Blocks.OAK_LEAVES));
        // After winter is turned off and 200 ticks pass, the cow's volume is back to 1.
        InHost.set(WinterConfig.ENABLED, false);
        InHost.tick(200);
        assertEquals(1f, sound("entity.cow.ambient", SoundSource.NEUTRAL).getVolume());
    }

    @Test
    void weatherDrawsLeaningSnowWhereRainWouldFallAndStopsRainTicks() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var renderer = setup.minecraft().levelRenderer;
        int rainTicks = renderer.rainTicks;
        InHost.tick(40);
        // Forty winter ticks must not advance rainTicks.
        assertEquals(rainTicks, renderer.rainTicks);
        renderer.renderSnowAndRain(1, 12.5, 65.6, 10.5);
        assertEquals(0, renderer.rain.positions.size());
        float[] top = renderer.snow.positions.get(0);
        float[] bottom = renderer.snow.positions.get(3);
        // The first and fourth snow positions differ in x or z, so the streak leans.
        assertTrue(top[0] != bottom[0] || top[2] != bottom[2]);
        InHost.set(WinterConfig.ENABLED, false);
        InHost.tick(1);
        renderer.renderSnowAndRain(1, 12.5, 65.6, 10.5);
        assertTrue(renderer.rain.positions.size() > 0);
        assertTrue(renderer.rainTicks > rainTicks);
    }

    @Test
    void loadedChunksAreScannedAndHearthsQueueSectionRebuilds() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var dirty = setup.minecraft().levelRenderer.dirtySections;
        var campfireChunk = setup.level().getChunkSource().getChunk(0, 1, null, false);
        setup.level().unload(campfireChunk);
        InHost.tick(5);
        // Cleared after the unload ticks, so only rebuilds queued by the reload count; section
        // 0,4,1 covers blocks 64 to 79 of chunk 0,1.
        dirty.clear();
        setup.level().loadChunk(0, 1);
        InHost.tick(5);
        assertTrue(dirty.contains(net.minecraft.core.SectionPos.asLong(0, 4, 1)), dirty.toString());
    }
}
