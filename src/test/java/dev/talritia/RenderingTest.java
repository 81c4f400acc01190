package dev.talritia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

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
    private static final BlockPos LEAF = new BlockPos(5, 69, 6);
    private static final BlockPos GRASS = new BlockPos(3, 63, 12);

    @Test
    void leavesAreFrostedInWinterAndKeepTheirColourWithoutIt() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var leaf = setup.level().getBlockState(LEAF);
        int winter = setup.minecraft().getBlockColors().getColor(leaf, setup.level(), LEAF, 0);
        assertNotEquals(0x48B518, winter & 0xFFFFFF);
        InHost.set(WinterConfig.ENABLED, false);
        assertEquals(0x48B518, setup.minecraft().getBlockColors().getColor(leaf, setup.level(), LEAF, 0));
    }

    @Test
    void bakingWrapsBlockModelsButNotInventoryOrStandaloneOnes() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        BakedModel plain = new SimpleBakedModel(RenderType.solid());
        ResourceLocation id = ResourceLocation.withDefaultNamespace("stone");
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>(Map.of(
                new ModelResourceLocation(id, ""), plain, new ModelResourceLocation(id, "inventory"), plain,
                ModelResourceLocation.standalone(id), plain));
        setup.modBus().post(new ModelEvent.ModifyBakingResult(models));
        BakedModel wrapped = models.get(new ModelResourceLocation(id, ""));
        assertInstanceOf(WinterBakedModel.class, wrapped);
        assertSame(plain, models.get(new ModelResourceLocation(id, "inventory")));
        assertSame(plain, models.get(ModelResourceLocation.standalone(id)));
        setup.modBus().post(new ModelEvent.ModifyBakingResult(models));
        assertSame(wrapped, models.get(new ModelResourceLocation(id, "")));
    }

    @Test
    void grassTopsTakeTheSnowSpriteOnlyInWinter() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        assertEquals("minecraft:block/snow", topSprite(setup));
        InHost.set(WinterConfig.ENABLED, false);
        assertEquals("minecraft:block/grass_block_top", topSprite(setup));
    }

    private static String topSprite(host.ExampleStart.Setup setup) {
        var state = setup.level().getBlockState(GRASS);
        BakedModel model = setup.minecraft().getBlockRenderer().getBlockModel(state);
        ModelData data = model.getModelData(setup.level(), GRASS, state, ModelData.EMPTY);
        List<net.minecraft.client.renderer.block.model.BakedQuad> quads =
                model.getQuads(state, Direction.UP, RandomSource.create(42), data, null);
        return quads.getFirst().getSprite().contents().name().toString();
    }

    @Test
    void distantHorizonsLodColoursAreWinterTintedOnlyInWinter() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        var leaf = setup.level().getBlockState(LEAF);
        int rebuilds = DhApi.rebuilds();
        int tint = 0xFF48B518;
        assertNotEquals(tint, DhApi.lodColor(leaf, LEAF, tint, "minecraft:plains", "minecraft:overworld"));
        InHost.set(WinterConfig.RANGES, List.of("100,200,0"));
        assertEquals(tint, DhApi.lodColor(leaf, LEAF, tint, "minecraft:plains", "minecraft:overworld"));
        assertEquals(rebuilds + 1, DhApi.rebuilds());
    }
}
