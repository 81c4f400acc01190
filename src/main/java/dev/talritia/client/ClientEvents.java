/*
 * Mod-bus handlers that wrap block colors and baked models in winter-aware versions and rebuild
 * rendering when the config changes. Color registration runs at the lowest priority: it copies
 * every provider already registered, then points each classified vegetation block at one shared
 * wrapper. That wrapper calls the copied provider and passes the result through WinterColorizer.
 * Every baked model except inventory and standalone variants is wrapped in WinterBakedModel.
 * refreshRendering reloads both configs, clears caches and, on the client thread, wraps newly
 * eligible blocks and marks every chunk for rebuilding.
 */
package dev.talritia.client;

import dev.talritia.TalriTia;
import dev.talritia.compat.DistantHorizonsBridge;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;
import dev.talritia.mixin.BlockColorsAccessor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;

public final class ClientEvents {
    // Snapshot of the providers taken at the lowest priority, after other handlers have
    // registered theirs.
    private static final Map<Block, BlockColor> ORIGINAL_BLOCK_COLORS = new IdentityHashMap<>();
    // Blocks already wrapped, so blocks that become eligible later can be registered on refresh.
    private static final Set<Block> REGISTERED_WINTER_BLOCKS =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private static BlockColors activeBlockColors;
    /**
     * Looks up the block's copied provider; when there is none, or for tint index 126 on
     * vegetation where dormancy applies, -1 is passed on in place of an original color.
     */
    private static final BlockColor WINTER_AWARE_COLOR = (state, level, pos, tintIndex) -> {
        BlockColor original = ORIGINAL_BLOCK_COLORS.get(state.getBlock());
        // Tint index 126 skips the original provider for dormant vegetation.
        int color = original != null
                && (tintIndex != WinterDormancy.SHADE_TINT || !WinterDormancy.appliesTo(VegetationClassifier.classify(state)))
                ? original.getColor(state, level, pos, tintIndex) : -1;
        return WinterColorizer.color(state, level, pos, color, tintIndex);
    };

    private ClientEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        var colors = event.getBlockColors();
        // Both collections are reset so they reflect only this registration.
        ORIGINAL_BLOCK_COLORS.clear();
        // The copy has to be taken before register below, which replaces these blocks' entries
        // with the wrapper.
        ORIGINAL_BLOCK_COLORS.putAll(((BlockColorsAccessor) colors).talritia$providers());
        REGISTERED_WINTER_BLOCKS.clear();
        // Kept so registerNewlyEligibleBlocks can register more blocks after this event.
        activeBlockColors = colors;
        VegetationClassifier.clearCache();
        var blocks = BuiltInRegistries.BLOCK.stream()
                .filter(ClientEvents::shouldHaveWinterProvider)
                .toArray(Block[]::new);
        if (blocks.length > 0) {
            event.register(WINTER_AWARE_COLOR, blocks);
            Collections.addAll(REGISTERED_WINTER_BLOCKS, blocks);
        }
    }

    private static boolean shouldHaveWinterProvider(Block block) {
        // Only classified vegetation gets the wrapper; toggle and zone checks run inside it.
        return VegetationClassifier.classify(block.defaultBlockState()) != VegetationType.NONE;
    }

    /** Wraps blocks that have become eligible since the initial color registration. */
    static void registerNewlyEligibleBlocks() {
        // Does nothing until block colors have been registered once; only blocks not wrapped
        // before are added, so no block is registered twice.
        BlockColors colors = activeBlockColors;
        if (colors == null) return;
        Block[] late = BuiltInRegistries.BLOCK.stream()
                .filter(block -> !REGISTERED_WINTER_BLOCKS.contains(block))
                .filter(ClientEvents::shouldHaveWinterProvider)
                .toArray(Block[]::new);
        if (late.length == 0) return;
        colors.register(WINTER_AWARE_COLOR, late);
        Collections.addAll(REGISTERED_WINTER_BLOCKS, late);
    }

    @SubscribeEvent
    public static void onSpriteSources(RegisterSpriteSourceTypesEvent event) {
        event.register(WinterDormantSprites.ID, WinterDormantSprites.TYPE);
    }

    /** Registers the standalone model that carries the winter material sprites. */
    @SubscribeEvent
    public static void onAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                TalriTia.MOD_ID, "block/winter_materials")));
    }

    @SubscribeEvent
    public static void onModelsReady(ModelEvent.BakingCompleted event) {
        WinterBakedModel.reloadSprites(event.getModels());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        event.getModels().replaceAll((model, baked) -> {
            // Inventory and standalone variants are left as they are, and models that are already
            // wrapped are not wrapped a second time.
            if ("inventory".equals(model.getVariant()) || "standalone".equals(model.getVariant()) || baked instanceof WinterBakedModel)
                return baked;
            return new WinterBakedModel(baked);
        });
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // Both specs belong to this mod, so loading or reloading either one triggers a full
        // refresh.
        if (TalriTia.MOD_ID.equals(event.getConfig().getModId()))
            refreshRendering();
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (TalriTia.MOD_ID.equals(event.getConfig().getModId()))
            refreshRendering();
    }

    public static void refreshRendering() {
        // Each config is refreshed only once its own spec has loaded, since the two specs load
        // separately.
        if (WinterConfig.SPEC.isLoaded()) WinterConfig.refresh();
        if (WinterEffectsConfig.SPEC.isLoaded()) WinterEffectsConfig.refresh();
        VegetationClassifier.clearCache();
        Minecraft minecraft = Minecraft.getInstance();
        // Without a client instance, only the configs and the classifier cache are refreshed.
        if (minecraft == null) return;

        // The remaining work touches block colors and the renderer, so it is queued onto the
        // client thread.
        minecraft.execute(() -> {
            registerNewlyEligibleBlocks();
            WinterLandscape.refresh();
            WindPlants.clear();
            WinterTracks.clear();
            WinterParticles.clear();
            WinterNight.clear();
            // allChanged marks every loaded chunk for rebuilding, so the new colors and models
            // appear.
            if (minecraft.levelRenderer != null) minecraft.levelRenderer.allChanged();
            DistantHorizonsBridge.refreshRenderData();
        });
    }
}
