/*
 * Checks that the mod's winter changes reach rendering: block colours, the wrapping of baked
 * models, the sprites that grass and flowers draw, and the colour handed to the Distant Horizons
 * LOD hook. Each test first calls InHost.enter, which reruns the same method inside the host
 * loader where the mixins apply. It then takes the shared example world from InHost.setup, with
 * every option at its default. A test reads a value with winter active, switches winter off or
 * moves the ranges through InHost.set, which refreshes rendering, and reads the value again.
 */
package dev.talritia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talritia.client.WinterBakedModel;
import dev.talritia.config.WinterConfig;

import distanthorizons.api.DhApi;

import host.InHost;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

class RenderingTest {
    /**
     * An oak leaf in the top layer of the canopy ExampleStart grows around the trunk at 6,6, whose
     * leaves span y 67 to 69.
     */
    private static final BlockPos LEAF = new BlockPos(5, 69, 6);
    private static final BlockPos GRASS = new BlockPos(3, 63, 12);
    /**
     * The third of the six poppies placed at x 10 to 15 along z 14.
     */
    private static final BlockPos POPPY = new BlockPos(12, 64, 14);

    @Test
    void leavesAreFrostedInWinterAndKeepTheirColourWithoutIt() throws Throwable {
        // The outer call runs the body in the host loader and gets true, so it must stop here; the
        // inner call gets false and goes on. A failure inside is rethrown as this test's own.
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var leaf = setup.level().getBlockState(LEAF);
        int winter = setup.minecraft().getBlockColors().getColor(leaf, setup.level(), LEAF, 0);
        // 0x48B518 is the fixed foliage colour the host registers for oak leaves; only the RGB
        // bits are compared.
        assertNotEquals(0x48B518, winter & 0xFFFFFF);
        InHost.set(WinterConfig.ENABLED, false);
        // Unmasked, so with winter off the provider's value must come back bit for bit.
        assertEquals(0x48B518, setup.minecraft().getBlockColors().getColor(leaf, setup.level(), LEAF, 0));
    }

    @Test
    void bakingWrapsBlockModelsButNotInventoryOrStandaloneOnes() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        BakedModel plain = new SimpleBakedModel(RenderType.solid());
        ResourceLocation id = ResourceLocation.withDefaultNamespace("stone");
        // Map.of is immutable, so it is copied into a map whose entries the handler can replace;
        // the three keys share the id stone as block variant "", item "inventory" and standalone
        // model.
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>(Map.of(
                new ModelResourceLocation(id, ""), plain, new ModelResourceLocation(id, "inventory"), plain,
                ModelResourceLocation.standalone(id), plain));
        setup.modBus().post(new ModelEvent.ModifyBakingResult(models));
        BakedModel wrapped = models.get(new ModelResourceLocation(id, ""));
        assertInstanceOf(WinterBakedModel.class, wrapped);
        assertSame(plain, models.get(new ModelResourceLocation(id, "inventory")));
        assertSame(plain, models.get(ModelResourceLocation.standalone(id)));
        // A second bake result, as on a resource reload, must leave the wrapped model as it is
        // rather than wrap it again.
        setup.modBus().post(new ModelEvent.ModifyBakingResult(models));
        assertSame(wrapped, models.get(new ModelResourceLocation(id, "")));
    }

    @Test
    void grassTopsTakeTheSnowSpriteOnlyInWinter() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        // With the defaults InHost.setup restores, winter is on.
        assertEquals("minecraft:block/snow", topSprite(setup));
        InHost.set(WinterConfig.ENABLED, false);
        assertEquals("minecraft:block/grass_block_top", topSprite(setup));
    }

    private static String topSprite(host.ExampleStart.Setup setup) {
        return sprites(setup, GRASS, Direction.UP).getFirst();
    }

    private static List<String> sprites(host.ExampleStart.Setup setup, BlockPos pos, Direction side) {
        var state = setup.level().getBlockState(pos);
        BakedModel model = setup.minecraft().getBlockRenderer().getBlockModel(state);
        // Model data is taken from the model for this position, since the quads it returns may
        // depend on it.
        ModelData data = model.getModelData(setup.level(), pos, state, ModelData.EMPTY);
        // The fixed seed 42 keeps any random choice of quads the same on every run; side null asks
        // for the quads without a cull face.
        return model.getQuads(state, side, RandomSource.create(42), data, null).stream()
                .map(quad -> quad.getSprite().contents().name().toString()).toList();
    }

    /** The poppy takes them from the flower pack that InHost puts into the run folder's resourcepacks/. */
    @Test
    void flowersTakeTheSnowyOrDormantPlantSpritesOnlyInWinter() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        // The poppy's two crossed planes carry no side, so side null lists them all.
        List<String> winter = sprites(setup, POPPY, null);
        assertFalse(winter.isEmpty());
        for (String sprite : winter) {
            assertTrue(sprite.startsWith("talritia:powder/") || sprite.startsWith("talritia:dormant/"), sprite);
        }
        InHost.set(WinterConfig.ENABLED, false);
        assertEquals(List.of("minecraft:block/poppy", "minecraft:block/poppy"), sprites(setup, POPPY, null));
    }

    @Test
    void distantHorizonsLodColoursAreWinterTintedOnlyInWinter() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var leaf = setup.level().getBlockState(LEAF);
        // The counter is read first, so only the rise caused by the change is counted.
        int rebuilds = DhApi.rebuilds();
        int tint = 0xFF48B518;
        assertNotEquals(tint, DhApi.lodColor(leaf, LEAF, tint, "minecraft:plains", "minecraft:overworld"));
        // A single range from 100 to 200 with no fade leaves the leaf at 5,69,6 outside it
        // whichever axis is used.
        InHost.set(WinterConfig.RANGES, List.of("100,200,0"));
        assertEquals(tint, DhApi.lodColor(leaf, LEAF, tint, "minecraft:plains", "minecraft:overworld"));
        // Changing the ranges through InHost.set must ask for exactly one LOD rebuild.
        assertEquals(rebuilds + 1, DhApi.rebuilds());
    }
}
