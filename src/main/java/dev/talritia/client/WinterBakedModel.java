/*
 * Wraps a block's baked model so that it can draw winter looks: snow-coated tops, dormant or muted
 * sprites, frosted windows, snow fringes, icicles, raised snow layers and small snow caps.
 * getModelData runs once per block position and stores either a Coat (for roof-snow and plant
 * blocks) or a Look record in the ModelData. getQuads reads that data back and either retextures
 * the original quads or appends new geometry built directly in the vertex layout: position at ints
 * 0 to 2, colour at 3, UV at 4 and 5, packed light at 6 and normal at 7. The static sprites and
 * meshes are filled by reloadSprites, and getQuads falls back to the plain model while the snow
 * sprite is still null. Each instance memoizes derived quads in concurrent maps, keyed by the
 * source quad plus its parameters, and empties a map all at once when it grows past a fixed size.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.Nullable;

public final class WinterBakedModel extends BakedModelWrapper<BakedModel> {
    /**
     * Carries the coat that getModelData picks for roof-snow and snowy plant blocks. getQuads
     * reads it only when no LOOK is present.
     */
    private static final ModelProperty<Coat> COAT = new ModelProperty<>();
    /**
     * The regular list keeps the baked lighting. The underCanopy list has its sky light raised to
     * at least 14 and ambient occlusion turned off.
     */
    private record SnowLayerMesh(List<BakedQuad> regular, List<BakedQuad> underCanopy) {}

    /**
     * Null until reloadSprites runs. getQuads checks it before it adds any winter geometry.
     */
    private static volatile TextureAtlasSprite snow;
    private static volatile TreeSnow treeSnow;
    private static volatile EaveIce eaveIce;
    /**
     * The block atlas lookup, kept so that coat and dormantQuad can resolve sprites lazily
     * whenever their caches miss.
     */
    private static volatile Function<ResourceLocation, TextureAtlasSprite> blockAtlas;
    /**
     * These lists stay empty until reloadSprites fills them with six frost sprites, four fringe
     * sprites and three layer meshes.
     */
    private static volatile List<TextureAtlasSprite> frostGlass = List.of();
    private static volatile List<TextureAtlasSprite> snowFringe = List.of();
    private static volatile List<SnowLayerMesh> snowLayers = List.of();
    /**
     * Keyed by quad and coat, because one quad can take different coats on different blocks. It is
     * emptied once it holds more than 1024 entries.
     */
    private final Map<CoatKey, List<BakedQuad>> coated = new ConcurrentHashMap<>();
    /**
     * Caches for snowy retextures, dormant sprites, frost projections and fringe overlays. Each is
     * bounded at 2048 entries by the method that fills it.
     */
    private final Map<SnowKey, BakedQuad> snowyQuads = new ConcurrentHashMap<>();
    private final Map<BakedQuad, BakedQuad> canopySnowQuads = new ConcurrentHashMap<>();
    private final Map<DormantKey, BakedQuad> dormantQuads = new ConcurrentHashMap<>();
    private final Map<WindowFrost.Key, List<BakedQuad>> frostQuads = new ConcurrentHashMap<>();
    private final Map<FringeKey, BakedQuad> fringeQuads = new ConcurrentHashMap<>();

    public WinterBakedModel(BakedModel originalModel) {
        super(originalModel);
    }

    /**
     * Must run after the block atlas is stitched and before chunks are built. It replaces all
     * static sprite state and resets the helper classes that cache atlas-based geometry.
     */
    public static void reloadSprites(Map<ModelResourceLocation, BakedModel> models) {
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        // The snow sprite is assigned first because TreeSnow and WinterBoughs are built from it on
        // the next lines.
        snow = atlas.apply(ResourceLocation.withDefaultNamespace("block/snow"));
        treeSnow = new TreeSnow(snow);
        CanopyLight.reload();
        ThawEdge.clear();
        WinterBoughs.reload(atlas, snow);
        WinterParticles.reload(atlas);
        WindPlants.clear();
        frostGlass = detailSprites(atlas, "window_frost", 6);
        snowFringe = detailSprites(atlas, "snow_fringe", 4);
        eaveIce = new EaveIce(atlas.apply(
                ResourceLocation.fromNamespaceAndPath("talritia", "block/icicle")));
        blockAtlas = atlas;
        // The layer meshes come from the passed model map. If that map has no vanilla snow-layer
        // models, the meshes are empty and no layers are drawn.
        snowLayers = bakeSnowLayers(models);
    }

    /**
     * Meshes of the vanilla snow layer model for one to three layers, without the bottom face,
     * raised one block; the second copy of each carries open-canopy sky light.
     */
    private static List<SnowLayerMesh> bakeSnowLayers(Map<ModelResourceLocation, BakedModel> models) {
        List<SnowLayerMesh> meshes = new ArrayList<>(3);
        for (int layer = 1; layer <= 3; layer++) {
            BlockState layerState = Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layer);
            // A missing model leaves quads empty, so that layer's mesh lists are empty too, and
            // the index stays aligned with the layer count.
            BakedModel model = models.get(BlockModelShaper.stateToModelLocation(layerState));
            List<BakedQuad> quads = new ArrayList<>(5);
            if (model != null) {
                // The fixed seed 42 picks the same model variant on every query. Only the unculled
                // list and the four horizontal cull lists are read, so the up-culled and
                // down-culled lists are never included.
                quads.addAll(model.getQuads(layerState, null, RandomSource.create(42L), ModelData.EMPTY, null));
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    quads.addAll(model.getQuads(layerState, direction, RandomSource.create(42L), ModelData.EMPTY, null));
                }
            }
            // Bottom faces are dropped because the mesh sits on the block's top surface and its
            // underside would never be seen.
            meshes.add(new SnowLayerMesh(
                    quads.stream().filter(quad -> quad.getDirection() != Direction.DOWN)
                            .map(quad -> shiftSnowLayer(quad, 0)).toList(),
                    quads.stream().filter(quad -> quad.getDirection() != Direction.DOWN)
                            .map(quad -> shiftSnowLayer(quad, 14)).toList()));
        }
        return List.copyOf(meshes);
    }

    /**
     * Works on a copy of the vertex data, so the cached vanilla quads are never modified.
     */
    private static BakedQuad shiftSnowLayer(BakedQuad quad, int sky) {
        int[] vertices = quad.getVertices().clone();
        int stride = vertices.length / 4;
        for (int corner = 0; corner < vertices.length; corner += stride) {
            // Lifts every corner by one block so that the layer renders in the space above the
            // block that owns the model.
            vertices[corner + 1] = offset(vertices[corner + 1], 1f);
            // Only raises sky light. For example, a packed light of block 3 and sky 5 with sky 14
            // becomes block 3 and sky 14, while sky 15 stays as it is.
            if (sky > LightTexture.sky(vertices[corner + 6])) {
                vertices[corner + 6] = LightTexture.pack(LightTexture.block(vertices[corner + 6]), sky);
            }
        }
        // Ambient occlusion is kept only for the regular copy, since AO would darken the raised
        // canopy light.
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(),
                quad.isShade(), sky == 0 && quad.hasAmbientOcclusion());
    }

    private static List<TextureAtlasSprite> detailSprites(
            Function<ResourceLocation, TextureAtlasSprite> atlas, String name, int variants) {
        // For name "window_frost" and 6 variants, this builds talritia:block/window_frost_0
        // through window_frost_5, in variant order.
        List<TextureAtlasSprite> sprites = new ArrayList<>(variants);
        for (int variant = 0; variant < variants; variant++) {
            sprites.add(atlas.apply(ResourceLocation.fromNamespaceAndPath(
                    "talritia", "block/" + name + "_" + variant)));
        }
        return List.copyOf(sprites);
    }

    /**
     * ROOF is handed to RoofSnow. The other values choose the plant snow sprite at depth 1 (LIGHT)
     * or depth 2 (HEAVY), in a muted form or not.
     */
    private enum Coat { ROOF, LIGHT, HEAVY, MUTED_LIGHT, MUTED_HEAVY }
    private record CoatKey(BakedQuad quad, Coat coat) {}
    /**
     * Everything the quad emitter needs, decided once per block at model-data time.
     */
    private record Look(int branchKey, boolean bare, boolean snow, boolean leafy, boolean frosted,
                        int frostSides, int windowFrame, int snowSides, int icicles, int layers,
                        int canopySky, int snowTone, int iceVariant, int fringeDepth,
                        List<AABB> iceObstructions, boolean detailSnow, long detailSeed,
                        List<AABB> detailObstructions, int dormantStage, int treeSnowBanks,
                        int thawCoverBits) {
        /**
         * True when any horizontal face carries frost or a snow fringe. getQuads uses this to
         * decide whether side quads must be fetched.
         */
        boolean sideDetails() {
            return frostSides != 0 || snowSides != 0;
        }
        /**
         * This decides whether getRenderTypes adds the cutout layer and whether getQuads emits
         * generated geometry. dormantStage and frosted are not part of it, because they only
         * retexture existing quads.
         */
        boolean details() {
            return sideDetails() || icicles != 0 || layers != 0 || detailSnow || treeSnowBanks != 0 || thawCoverBits != 0;
        }
    }
    private static final ModelProperty<Look> LOOK = new ModelProperty<>();

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // The original model's data is the base of every return path, so whatever the wrapped
        // model needs is kept.
        ModelData base = originalModel.getModelData(level, pos, state, data);
        // Stops early when the effect is disabled or the state is air; zone zero or below ends
        // it on the next check.
        if (!WinterConfig.runtime().enabled() || state.isAir()) return base;
        double zone = WinterScope.zone(level, pos);
        if (zone <= 0 || WinterSurfaces.excluded(state)) return base;
        // The canopy light data is added before any later bail-out, so even blocks that return
        // base early can still carry it into getQuads.
        base = CanopyLight.inspect(level, pos, state, base);
        double winter = WinterScope.snow(zone, state, pos);
        VegetationType vegetation = VegetationClassifier.classify(state);
        RuntimeSettings settings = WinterConfig.runtime();
        WinterEffectsConfig.Settings effects = WinterEffectsConfig.runtime();
        // Tropical plants and tropical biomes keep their normal look unless winterized tropics is
        // enabled.
        if (!settings.winterizedTropics() && (vegetation == VegetationType.TROPICAL
                || VegetationClassifier.isTropicalBiome(level, pos))) return base;

        // Roof-snow blocks get only a coat, never a Look. With no winter or no snowy surface they
        // return base unchanged.
        if (RoofSnow.matches(state)) {
            return winter > 0 && WinterSurfaces.snowy(level, pos, state)
                    ? base.derive().with(COAT, Coat.ROOF).build() : base;
        }

        PlantSnow.Kind plantKind = PlantSnow.kind(state);
        if (plantKind == PlantSnow.Kind.CROP || plantKind == PlantSnow.Kind.PLANT) {
            int depth = PlantSnow.depth(level, pos, state, winter, plantKind);
            // A plant with snow depth gets a coat and stops here. Plants without depth fall
            // through to the leaf and dormancy checks below, unless they are crops or unclassified
            // vegetation.
            if (depth > 0) {
                // Dormant flowers take the muted snow sprites.
                boolean muted = vegetation == VegetationType.FLOWER
                        && plantKind == PlantSnow.Kind.PLANT
                        && WinterDormancy.stage(pos, WinterDormancy.amount(
                        vegetation, state, pos, winter, settings)) > 0;
                // A flower at dormancy stage 1 or higher takes a muted coat. Depth 2 gives HEAVY
                // and any other positive depth gives LIGHT.
                Coat coat = muted ? depth == 2 ? Coat.MUTED_HEAVY : Coat.MUTED_LIGHT
                        : depth == 2 ? Coat.HEAVY : Coat.LIGHT;
                return base.derive().with(COAT, coat).build();
            }
            if (vegetation == VegetationType.NONE || plantKind == PlantSnow.Kind.CROP) return base;
        }

        boolean leafy = WinterCanopy.isLeafy(state) || vegetation == VegetationType.CITRUS_LEAVES;
        boolean evergreen = vegetation == VegetationType.EVERGREEN_LEAVES
                || vegetation == VegetationType.CITRUS_LEAVES;
        boolean bare = leafy && WinterCanopy.bareBranches(state, pos, zone, vegetation);
        // Bare branches are shown even without snow, so only blocks with neither return early.
        if (winter <= 0 && !bare) return base;
        int dormantStage = WinterDormancy.usesSprite(state, vegetation)
                ? WinterDormancy.stage(pos, WinterDormancy.amount(
                        vegetation, state, pos, winter, settings)) : 0;

        int snowpackStage = WinterSnowpack.detailStage();
        // The snowpack stage raises canopy snow by 8% per stage. For example, stage 3 gives 1.24,
        // so a canopySnow of 0.9 becomes 1.116 and is capped at 1.0.
        double densityBoost = 1.0 + 0.08 * snowpackStage;
        double canopyChance = Math.min(1.0, effects.canopySnow() * densityBoost);
        // Leaves get snow only when there is winter, no hearth melt at the surface, exposure
        // within 8, and a position pattern pick weighted by winter times that chance.
        boolean snowyBoughs = winter > 0 && leafy && !Hearth.melted(pos, Hearth.surface(pos))
                && WinterSurfaces.exposed(level, pos, 8)
                && WinterPattern.selected(winter * canopyChance, pos.getX(), pos.getZ(), 31);
        // Leaves need snowyBoughs and, for evergreens, the snowy-evergreens setting. Other blocks
        // use the plain surface check.
        boolean snowy = leafy ? snowyBoughs
                && (!evergreen || effects.snowyEvergreens())
                : WinterSurfaces.snowy(level, pos, state);
        // A thawing edge replaces the regular snow cover.
        int thawCoverBits = leafy ? 0 : ThawEdge.key(level, pos, state, winter);
        if (thawCoverBits != 0) snowy = false;
        // The jitter is eight times the position hash, truncated toward zero, and only bare
        // canopies compute it.
        var jitter = bare ? (int) (8.0 * WinterPattern.hash(pos.getX() + pos.getY() * 3, pos.getZ(), 47)) : 0;
        int branchKey = bare ? WinterBoughs.key(level, pos, state, jitter, snowy,
                effects.branchDensity()) : 0;
        // The frosted pick depends on winter and the block column only, so every block in an x,z
        // column gets the same answer.
        boolean frosted = WinterPattern.selected(winter, pos.getX(), pos.getZ(), 53);
        // Snowy non-leaf blocks learn which horizontal sides are outdoors; those sides later get
        // fringe overlays.
        int snowSides = snowy && !leafy ? WinterSurfaces.outdoorSides(level, pos) : 0;
        int frostSides = leafy ? 0 : WinterSurfaces.frostSides(level, pos, state, winter);
        int icicles = leafy ? 0 : WinterSurfaces.icicles(level, pos, state, winter, snowy, snowSides);
        boolean roofSnow = WinterSurfaces.roof(state);
        // Roof-shaped blocks are left out of flat snow because their snow is handled through the
        // icicle and fringe obstruction boxes.
        boolean flatSnow = snowy && !leafy && !roofSnow;
        int layers = flatSnow ? WinterSnowpack.layersAbove(level, pos, snowpackStage) : 0;
        boolean detailSnow = !snowy && !leafy && vegetation == VegetationType.NONE
                && WinterSurfaces.detailSnow(level, pos, state, winter);
        int treeSnowBanks = effects.details().treeBases() && effects.snowCover()
                ? TreeSnow.inspect(level, pos, state, snowpackStage) : 0;
        // Returns base when nothing would be drawn. Frosted vegetation with forced tinting still
        // gets a Look, so that getQuads can tint its untinted quads.
        if (!leafy && treeSnowBanks == 0 && thawCoverBits == 0 && !snowy && frostSides == 0 && icicles == 0
                && !detailSnow && dormantStage == 0
                && (vegetation == VegetationType.NONE || !frosted || !settings.forceTintUntintedModels())) return base;
        int canopySky = snowy && !leafy ? bareCanopySky(level, pos) : 0;
        // Tones are only used on flat snow that has no raised layers, because layers bring their
        // own mesh.
        int snowTone = flatSnow && layers == 0 && effects.air().snowTones()
                ? WinterPattern.tone(pos.getX(), pos.getZ()) : 0;
        int iceVariant = EaveIce.variant(pos);
        // The fringe depth is in pixels. For example, iceVariant 7 at snowpack stage 2 gives 5 + 1
        // + 2 = 8.
        int fringeDepth = 5 + iceVariant % 3 + snowpackStage;
        // Shape boxes are collected only for roof blocks that draw snow or icicles. All other
        // blocks pass an empty list, which openUpperEdge treats as unobstructed.
        List<AABB> obstructions = roofSnow && (snowy || icicles != 0)
                ? state.getShape(level, pos).toAabbs() : List.of();
        // The window frame, the detail seed and the detail obstructions are only computed when
        // frost or detail snow will use them; otherwise they are left as zero or empty.
        return base.derive().with(LOOK, new Look(branchKey, bare, snowy, leafy, frosted,
                frostSides, frostSides == 0 ? 0 : WindowFrost.frame(level, pos, state), snowSides,
                icicles, layers, canopySky, snowTone, iceVariant, fringeDepth, obstructions,
                detailSnow, detailSnow ? state.getSeed(pos) : 0L,
                detailSnow ? WinterSurfaces.detailObstructions(level, pos) : List.of(),
                dormantStage, treeSnowBanks, thawCoverBits)).build();
    }

    private static int bareCanopySky(BlockAndTintGetter level, BlockPos pos) {
        // Returns zero when bare branches are disabled, so the snow quads keep their baked sky
        // light.
        return WinterEffectsConfig.runtime().bareBranches()
                ? CanopyLight.throughWood(level, pos.above()) : 0;
    }

    @Override
    public TriState useAmbientOcclusion(BlockState state, ModelData data, RenderType renderType) {
        Look look = data.get(LOOK);
        // Bare branches and open-canopy light both turn AO off, matching the quads that are built
        // with AO disabled.
        return look != null && look.bare() || CanopyLight.open(data) ? TriState.FALSE
                : originalModel.useAmbientOcclusion(state, data, renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        Look look = data.get(LOOK);
        // Non-leaf blocks keep their own layers. The cutout layer is added only when generated
        // details are present.
        if (look == null || !look.leafy()) {
            ChunkRenderTypeSet types = originalModel.getRenderTypes(state, random, data);
            // Added detail quads are drawn in the cutout layer.
            return look == null || !look.details() ? types : ChunkRenderTypeSet.union(
                    types, ChunkRenderTypeSet.of(RenderType.cutout()));
        }
        // Leafy blocks are drawn in one layer only, and getQuads fetches their quads with a null
        // render type so that nothing is lost from the other layers.
        return ChunkRenderTypeSet.of(look.bare() ? RenderType.cutout() : RenderType.cutoutMipped());
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        // Calls without model data get the unmodified model, since the winter look lives only in
        // ModelData.
        return originalModel.getQuads(state, side, random);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                                    ModelData data, @Nullable RenderType renderType) {
        Look look = data.get(LOOK);
        // The winter path needs a state, a Look and loaded sprites. Without them, control drops to
        // the coat path below.
        if (state != null && look != null && snow != null) {
            if (look.bare()) {
                // Bare canopies are replaced by the branch mesh, emitted once in the cutout pass.
                if (side != null || renderType != null && renderType != RenderType.cutout()) return List.of();
                List<BakedQuad> boughs = WinterBoughs.mesh(look.branchKey());
                // Snowy boughs are returned as they are; otherwise SpringIntegration.decorate may
                // change the branch mesh.
                return look.snow() ? boughs : SpringIntegration.decorate(data, boughs);
            }
            // The cutout pass added only for details carries no original quads.
            List<BakedQuad> original = renderType == RenderType.cutout() && look.details() && !look.leafy()
                    && !originalModel.getRenderTypes(state, random, data).contains(renderType)
                    ? List.of() : originalModel.getQuads(state, side, random, data, look.leafy() ? null : renderType);
            boolean wantDetails = look.details() && (renderType == null || renderType == RenderType.cutout());
            // With nothing to modify and no details to add, the empty list is returned as it is.
            if (original.isEmpty() && !wantDetails) return original;
            if (CanopyLight.open(data)) original = CanopyLight.apply(data, original);

            // These size checks bound each cache. Emptying a map only costs a rebuild of the quads
            // on the next miss.
            if (snowyQuads.size() > 2048) snowyQuads.clear();
            if (tintedQuads.size() > 2048) tintedQuads.clear();
            if (dormantQuads.size() > 2048) dormantQuads.clear();
            // The two extra slots leave room for a fir quad or a few details without regrowing the
            // list.
            List<BakedQuad> snowed = new ArrayList<>(original.size() + 2);
            VegetationType dormantKind = VegetationClassifier.classify(state);
            for (BakedQuad quad : original) {
                // Dormancy takes priority over snow and tint. Woody sprites on citrus leaves keep
                // their look so that only the foliage changes.
                if (look.dormantStage() > 0 && (dormantKind != VegetationType.CITRUS_LEAVES
                        || !WinterDormancy.isWoodySprite(quad.getSprite().contents().name().getPath()))) {
                    // The third key field enables the shade fallback in dormantQuad, but only for
                    // non-bamboo plants while forced tinting is on.
                    snowed.add(dormantQuads.computeIfAbsent(new DormantKey(quad, look.dormantStage(),
                            !VegetationClassifier.isBambooPlant(state)
                                    && WinterConfig.runtime().forceTintUntintedModels()),
                            WinterBakedModel::dormantQuad));
                    continue;
                }
                // This reads as (snow on a non-leaf up face) or (detail-snow decor with no
                // obstructions on a slope quad). Either one gets the snow sprite.
                if (look.snow() && !look.leafy()
                        && quad.getDirection() == Direction.UP
                        || look.detailSnow() && SnowDetails.decor(state)
                        && look.detailObstructions().isEmpty() && SnowDetails.slope(quad)) {
                    snowed.add(snowyQuads.computeIfAbsent(new SnowKey(quad, look.canopySky(),
                            look.snowTone()), key -> snowy(key.quad(), key.canopySky(), key.tone())));
                } else if (look.frosted() && WinterConfig.runtime().forceTintUntintedModels() && !quad.isTinted()
                        && VegetationClassifier.canForceTintWholeModel(state, dormantKind)) {
                    snowed.add(tintedQuads.computeIfAbsent(quad, key -> new BakedQuad(key.getVertices(), 0,
                            key.getDirection(), key.getSprite(), key.isShade(), key.hasAmbientOcclusion())));
                } else {
                    snowed.add(quad);
                }
            }
            // Snowy leaves get one fir quad for each culled non-down side that has original quads,
            // so it is culled together with that face.
            if (look.snow() && look.leafy() && !original.isEmpty()
                    && side != null && side != Direction.DOWN) {
                snowed.add(WinterBoughs.fir(look.iceVariant(), side));
            }
            if (wantDetails) {
                // The unculled call handles every side detail. Culled horizontal calls add fringes
                // only, so fringes may appear in either list, while frost never appears in culled
                // lists.
                if (side == null && look.sideDetails()
                        || side != null && side.getAxis().isHorizontal() && look.snowSides() != 0) {
                    // A specific render type has filtered original, so the side quads are fetched
                    // again across all layers.
                    List<BakedQuad> sideQuads = renderType == null ? original
                            : originalModel.getQuads(state, side, random, data, null);
                    if (look.snowSides() != 0) addSurfaceDetails(snowed, sideQuads, look);
                    if (side == null && look.frostSides() != 0) {
                        addFrost(snowed, sideQuads, look);
                        // Frost for culled faces is queried here and added to the unculled list,
                        // so it is drawn even when the neighbouring block culls that face.
                        for (Direction horizontal : Direction.Plane.HORIZONTAL) {
                            if ((look.frostSides() & WinterSurfaces.faceBit(horizontal)) != 0) {
                                addFrost(snowed, originalModel.getQuads(
                                        state, horizontal, random, data, null), look);
                            }
                        }
                    }
                }
                // Whole-block extras go only in the unculled list, so each is emitted once per
                // block.
                if (side == null) {
                    if (look.thawCoverBits() != 0) {
                        snowed.addAll(ThawEdge.mesh(look.thawCoverBits(), snow));
                    }
                    if (look.treeSnowBanks() != 0) {
                        treeSnow.append(snowed, look.treeSnowBanks(), look.iceVariant());
                    }
                    if (look.detailSnow()) addDetailCaps(snowed, state, data, look);
                    if (look.icicles() != 0) {
                        eaveIce.append(snowed, look.icicles(), look.iceVariant(),
                                look.iceObstructions());
                    }
                    // A local copy of the volatile list, so a reload in the middle of the call
                    // cannot change it between the check and the get.
                    List<SnowLayerMesh> layers = snowLayers;
                    // Layer counts outside 1 to 3 (or outside the baked mesh count) draw nothing
                    // instead of failing.
                    if (look.layers() > 0 && look.layers() <= layers.size()) {
                        SnowLayerMesh layer = layers.get(look.layers() - 1);
                        snowed.addAll(look.canopySky() > 0 ? layer.underCanopy() : layer.regular());
                    }
                }
            }
            return snowed;
        }

        List<BakedQuad> original = originalModel.getQuads(state, side, random, data, renderType);
        Coat coat = data.get(COAT);
        // Without a coat, or before sprites load, only canopy light is applied, if the data asks
        // for it.
        if (coat == null || original.isEmpty() || state == null || snow == null) {
            return CanopyLight.open(data) ? CanopyLight.apply(data, original) : original;
        }
        if (coated.size() > 1024) coated.clear();
        List<BakedQuad> snowy = new ArrayList<>(original.size());
        for (BakedQuad quad : original) {
            // A coat may turn one quad into several (the roof coat returns a list), so addAll is
            // used.
            snowy.addAll(coated.computeIfAbsent(new CoatKey(quad, coat), WinterBakedModel::coat));
        }
        return snowy;
    }

    /**
     * Caches the cap geometry for each whole upward quad. It is cleared once it holds more than
     * 2048 entries.
     */
    private final Map<BakedQuad, List<BakedQuad>> detailCaps = new ConcurrentHashMap<>();
    /**
     * Caches the tint-index-0 copies made for frosted blocks, using the same 2048 bound.
     */
    private final Map<BakedQuad, BakedQuad> tintedQuads = new ConcurrentHashMap<>();

    /** Snow fringe along the top of a side face; null when the face is not a flat vertical quad. */
    private static BakedQuad fringeOverlay(FringeKey key) {
        BakedQuad quad = key.quad();
        Direction side = quad.getDirection();
        int[] vertices = quad.getVertices().clone();
        int stride = vertices.length / 4;
        // Index of the coordinate along the face normal.
        int planeAxis = side.getAxis() == Direction.Axis.X ? 0 : 2;
        float top = Float.NEGATIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        // Every corner must share the first corner's plane coordinate; a slanted or twisted face
        // returns null.
        float face = Float.intBitsToFloat(vertices[planeAxis]);
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            float u = Float.intBitsToFloat(vertices[vertex + planeAxis]);
            if (Math.abs(u - face) > 0.001f) return null;
            float y = Float.intBitsToFloat(vertices[vertex + 1]);
            top = Math.max(top, y);
            bottom = Math.min(bottom, y);
        }
        // A face with no height cannot carry a fringe.
        if (top - bottom < 0.001f) return null;

        // Pixels are converted to blocks: depth 8 gives 0.5. The channel is also capped by the
        // face height, so a face 0.25 tall keeps a channel of 0.25.
        float depth = key.depth() / 16f;
        float channel = Math.min(depth, top - bottom);
        var sprite = snowFringe.get(key.pattern());
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            // The top corners drop by 0, and the bottom corners drop by the whole channel, all
            // measured down from the face's top edge.
            float drop = (top - Float.intBitsToFloat(vertices[vertex + 1])) / (top - bottom) * channel;
            // planeAxis 0 reads z at index 2, and planeAxis 2 reads x at index 0.
            float v = Float.intBitsToFloat(vertices[vertex + 2 - planeAxis]); // The face's horizontal axis.
            // Pushes the overlay 0.0015 outward along the face normal, so it sits just in front of
            // the face.
            vertices[vertex] = offset(vertices[vertex], 0.0015f * side.getStepX());
            vertices[vertex + 1] = Float.floatToRawIntBits(top - drop);
            vertices[vertex + 2] = offset(vertices[vertex + 2], 0.0015f * side.getStepZ());
            // White vertex colour, so the fringe sprite is drawn untinted.
            vertices[vertex + 3] = -1;
            vertices[vertex + 4] = Float.floatToRawIntBits(sprite.getU(Math.clamp(v, 0, 1)));
            // V follows the drop depth. With depth 0.5 and a channel of 0.25, the bottom edge
            // samples V 0.5 and the lower half of the sprite is unused.
            vertices[vertex + 5] = Float.floatToRawIntBits(sprite.getV(drop / depth));
            // Sky light is only ever raised, in the same way as in shiftSnowLayer.
            if (key.sky() > LightTexture.sky(vertices[vertex + 6])) {
                vertices[vertex + 6] = LightTexture.pack(LightTexture.block(vertices[vertex + 6]), key.sky());
            }
        }
        return new BakedQuad(vertices, -1, side, sprite, quad.isShade(),
                key.sky() == 0 && quad.hasAmbientOcclusion());
    }

    /** Whether no part of the block's shape sits right above the quad's upper edge. */
    private static boolean openUpperEdge(BakedQuad quad, List<AABB> obstructions) {
        if (obstructions.isEmpty()) return true;
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        float plane = Float.NEGATIVE_INFINITY;
        // The highest Y of the quad defines its upper edge. The loop starts at index 1, the Y of
        // the first vertex.
        for (int vertex = 1; vertex < vertices.length; vertex += stride) {
            plane = Math.max(plane, Float.intBitsToFloat(vertices[vertex]));
        }
        Direction outward = quad.getDirection();
        double centerX = 0;
        double centerZ = 0;
        int count = 0;
        // Averages the corners on that top edge. The count is at least one, because the corner
        // that set the maximum always matches.
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            if (Math.abs(plane - Float.intBitsToFloat(vertices[vertex + 1])) > 0.001f) continue;
            centerX += Float.intBitsToFloat(vertices[vertex]);
            centerZ += Float.intBitsToFloat(vertices[vertex + 2]);
            count++;
        }
        centerX /= count;
        centerZ /= count;
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            if (Math.abs(plane - Float.intBitsToFloat(vertices[vertex + 1])) > 0.001f) continue;
            // Sample slightly inside the upper edge, just above it.
            double x = 0.99 * Float.intBitsToFloat(vertices[vertex]) + 0.01 * centerX
                    - 0.004 * outward.getStepX();
            double z = 0.99 * Float.intBitsToFloat(vertices[vertex + 2]) + 0.01 * centerZ
                    - 0.004 * outward.getStepZ();
            for (AABB box : obstructions) {
                // The sample is clamped inside the unit cube and lifted 0.002 above the edge. Any
                // box that contains it means the edge is covered and the fringe is not drawn.
                if (box.contains(Math.clamp(x, 0.001, 0.999), plane + 0.002, Math.clamp(z, 0.001, 0.999))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int offset(int bits, float value) {
        // Adds to a float that is stored as raw int bits in the vertex array.
        return Float.floatToRawIntBits(Float.intBitsToFloat(bits) + value);
    }

    /**
     * Keys for the per-instance caches. Record equality includes every parameter, so different
     * settings never share a derived quad.
     */
    private record SnowKey(BakedQuad quad, int canopySky, int tone) {}
    private record FringeKey(BakedQuad quad, int pattern, int depth, int sky) {}
    private record DormantKey(BakedQuad quad, int stage, boolean shadeFallback) {}

    static BakedQuad snowy(BakedQuad original, int canopySky, int tone) {
        int[] vertices = original.getVertices().clone();
        TextureAtlasSprite replaced = original.getSprite();
        int stride = vertices.length / 4;
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            float u = Float.intBitsToFloat(vertices[offset + 4]);
            float v = Float.intBitsToFloat(vertices[offset + 5]);
            // The UV is remapped relative to the original sprite. A point halfway across the
            // original lands halfway across the snow sprite.
            vertices[offset + 4] = Float.floatToRawIntBits(snow.getU((u - replaced.getU0()) / (replaced.getU1() - replaced.getU0())));
            vertices[offset + 5] = Float.floatToRawIntBits(snow.getV((v - replaced.getV0()) / (replaced.getV1() - replaced.getV0())));
            if (tone > 0) {
                // The top two bytes stay 0xFF, and the two low bytes drop by 2 and 4 per tone
                // step. Tone 10 gives 235 and 215.
                vertices[offset + 3] = 0xFFFF0000
                        | (255 - 2 * tone) << 8
                        | (255 - 4 * tone);
            }
            if (canopySky > LightTexture.sky(vertices[offset + 6])) {
                vertices[offset + 6] = LightTexture.pack(
                        LightTexture.block(vertices[offset + 6]), canopySky);
            }
        }
        // Tint index -1 keeps the snow untinted. AO is dropped when canopy sky light has been
        // raised.
        return new BakedQuad(vertices, -1, original.getDirection(), snow,
                original.isShade(), canopySky == 0 && original.hasAmbientOcclusion());
    }

    /**
     * A full-width sheet just outside the given side face, between two heights.
     */
    static BakedQuad sideSheet(TextureAtlasSprite sprite, Direction side, float bottom, float top) {
        // Sits 0.001 outside the face, so it does not share depth with the block's own face.
        float outward = 0.001f;
        // The corners are listed bottom first, then top, because quad() assigns V 1 to corners 0
        // and 1.
        float[][] corners = switch (side) {
            case NORTH -> new float[][]{{1, bottom, -outward}, {0, bottom, -outward},
                    {0, top, -outward}, {1, top, -outward}};
            case SOUTH -> new float[][]{{0, bottom, 1 + outward}, {1, bottom, 1 + outward},
                    {1, top, 1 + outward}, {0, top, 1 + outward}};
            case EAST -> new float[][]{{1 + outward, bottom, 1}, {1 + outward, bottom, 0},
                    {1 + outward, top, 0}, {1 + outward, top, 1}};
            default -> new float[][]{{-outward, bottom, 0}, {-outward, bottom, 1},
                    {-outward, top, 1}, {-outward, top, 0}};
        };
        return quad(sprite, corners, side);
    }

    private static List<BakedQuad> coat(CoatKey key) {
        BakedQuad quad = key.quad();
        if (key.coat() == Coat.ROOF) return RoofSnow.coat(quad);
        // Bottom faces of plants stay unchanged.
        if (quad.getDirection() == Direction.DOWN) return List.of(quad);
        ResourceLocation sourceName = quad.getSprite().contents().name();
        boolean heavy = key.coat() == Coat.HEAVY || key.coat() == Coat.MUTED_HEAVY;
        boolean muted = key.coat() == Coat.MUTED_LIGHT || key.coat() == Coat.MUTED_HEAVY;
        ResourceLocation snowySprite = PlantSnowSprites.id(sourceName, heavy ? 2 : 1, muted);
        var sprite = blockAtlas.apply(snowySprite);
        // The atlas returns a sprite with a different name when the id is absent, so a name
        // mismatch means the muted sprite does not exist.
        if (muted && !sprite.contents().name().equals(snowySprite)) {
            // No muted sprite in the atlas: fall back to the regular snowy one.
            snowySprite = PlantSnowSprites.id(sourceName, heavy ? 2 : 1, false);
            sprite = blockAtlas.apply(snowySprite);
        }
        // When even the regular snowy sprite is absent, the original quad is kept as it is.
        if (!sprite.contents().name().equals(snowySprite)) return List.of(quad);
        return List.of(retexture(quad, sprite, -1));
    }

    private static BakedQuad dormantQuad(DormantKey key) {
        BakedQuad quad = key.quad();
        var originalSprite = quad.getSprite();
        var sprite = blockAtlas.apply(WinterDormancy.spriteId(originalSprite.contents().name(), key.stage()));
        // When no dormant sprite exists, untinted quads with the fallback flag are copied with
        // tint index 126 and their original sprite; any other quad is kept unchanged.
        if (MissingTextureAtlasSprite.getLocation().equals(sprite.contents().name())) {
            return !quad.isTinted() && key.shadeFallback()
                    ? new BakedQuad(quad.getVertices(), WinterDormancy.SHADE_TINT, quad.getDirection(), originalSprite,
                    quad.isShade(), quad.hasAmbientOcclusion()) : quad;
        }
        // Keeps the original tint index, so tinted leaves remain tinted with their dormant
        // texture.
        return retexture(quad, sprite, quad.getTintIndex());
    }

    private static BakedQuad retexture(BakedQuad original, TextureAtlasSprite replacement, int tintIndex) {
        TextureAtlasSprite source = original.getSprite();
        int[] vertices = original.getVertices().clone();
        int stride = vertices.length / 4;
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            float u = Float.intBitsToFloat(vertices[vertex + 4]);
            float v = Float.intBitsToFloat(vertices[vertex + 5]);
            // Uses the same proportional UV remapping as snowy, but keeps the shade and AO flags
            // of the original quad.
            vertices[vertex + 4] = Float.floatToRawIntBits(replacement.getU(
                    (u - source.getU0()) / (source.getU1() - source.getU0())));
            vertices[vertex + 5] = Float.floatToRawIntBits(replacement.getV(
                    (v - source.getV0()) / (source.getV1() - source.getV0())));
        }
        return new BakedQuad(vertices, tintIndex, original.getDirection(), replacement,
                original.isShade(), original.hasAmbientOcclusion());
    }

    private void addFrost(List<BakedQuad> out, List<BakedQuad> originalQuads, Look look) {
        // The frost cache is cleared once it holds more than 2048 entries.
        if (frostQuads.size() > 2048) frostQuads.clear();
        for (BakedQuad quad : originalQuads) {
            Direction side = quad.getDirection();
            if (!side.getAxis().isHorizontal()
                    || (look.frostSides() & WinterSurfaces.faceBit(side)) == 0) {
                continue;
            }
            // A zero mask means the window frame leaves nothing to frost on this side.
            int frostMask = WindowFrost.mask(look.windowFrame(), side);
            if (frostMask == 0) continue;
            // A face is sealed when the opposite face of the block carries no frost.
            boolean sealed = (look.frostSides() & WinterSurfaces.faceBit(side.getOpposite())) == 0;
            // The variant index cycles through the loaded frost sprites, for example iceVariant 7
            // gives sprite 1 of 6.
            WindowFrost.Key key = new WindowFrost.Key(quad, look.iceVariant() % frostGlass.size(),
                    frostMask, sealed);
            out.addAll(frostQuads.computeIfAbsent(key,
                    value -> WindowFrost.project(value, frostGlass.get(value.variant()))));
        }
    }

    private void addSurfaceDetails(List<BakedQuad> out, List<BakedQuad> originalQuads, Look look) {
        if (fringeQuads.size() > 2048) fringeQuads.clear();
        for (BakedQuad quad : originalQuads) {
            Direction side = quad.getDirection();
            if (!side.getAxis().isHorizontal()) continue;
            int bit = WinterSurfaces.faceBit(side);
            if ((look.snowSides() & bit) != 0) {
                // The pattern mixes the variant and the side. For example, iceVariant 9 on north
                // (2D value 2) gives (2 + 2) % 4 = 0.
                int pattern = (look.iceVariant() / 4 + side.get2DDataValue()) % snowFringe.size();
                FringeKey key = new FringeKey(quad, pattern, look.fringeDepth(), look.canopySky());
                // A null overlay is not stored by computeIfAbsent, so a non-flat face is checked
                // again on every call.
                var overlay = fringeQuads.computeIfAbsent(key, WinterBakedModel::fringeOverlay);
                if (overlay != null && openUpperEdge(overlay, look.iceObstructions())) out.add(overlay);
            }
        }
    }

    /** Snow caps on the exposed upward faces of the model, highest first, at most 32. */
    private void addDetailCaps(List<BakedQuad> out, BlockState state, ModelData data, Look look) {
        if (detailCaps.size() > 2048) detailCaps.clear();
        // Every query is reseeded so each one picks the same model variant.
        RandomSource random = RandomSource.create(look.detailSeed());
        // Collects every upward-facing quad. For decor blocks, up faces that sit in the horizontal
        // cull lists are included as well.
        List<BakedQuad> occluders = new ArrayList<>(originalModel.getQuads(state, null, random, data, null));
        random.setSeed(look.detailSeed());
        occluders.addAll(originalModel.getQuads(state, Direction.UP, random, data, null));
        if (SnowDetails.decor(state)) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                random.setSeed(look.detailSeed());
                for (BakedQuad quad : originalModel.getQuads(state, side, random, data, null)) {
                    if (quad.getDirection() == Direction.UP) occluders.add(quad);
                }
            }
        }
        // Every candidate's own region is also added as an obstruction. Regions are flat, so
        // clipDetailFace ignores a face's own box and any face at the same height.
        List<AABB> coveredRegions = new ArrayList<>(look.detailObstructions());
        Map<BakedQuad, AABB> candidates = new LinkedHashMap<>();
        Set<AABB> rectangleClaims = new HashSet<>();
        for (BakedQuad quad : occluders) {
            AABB region = detailBounds(quad);
            if (region == null) continue;
            // When two quads are exact rectangles over the same footprint, only the first one is
            // kept; non-rectangular quads are always kept.
            if (rectangular(quad, region) && !rectangleClaims.add(region)) {
                // Skip duplicate rectangles of the same footprint.
                continue;
            }
            candidates.put(quad, region);
            coveredRegions.add(region);
            // At most 96 candidates are considered, which bounds the work for very detailed
            // models.
            if (candidates.size() == 96) break;
        }

        // No more than 32 caps are emitted per block. The sort puts the highest faces first, so
        // those are kept.
        int caps = 32;
        for (var source : candidates.entrySet().stream()
                .sorted((first, second) -> Double.compare(second.getValue().minY, first.getValue().minY))
                .toList()) {
            AABB region = source.getValue();
            var exposed = clipDetailFace(region, coveredRegions);
            // Nothing reaches above this face, so the whole quad gets its cached cap geometry.
            if (exposed == null) {
                out.addAll(detailCaps.computeIfAbsent(source.getKey(), WinterBakedModel::detailCap));
                if (--caps == 0) return;
                continue;
            }
            // Fully covered faces are skipped. Partly covered faces are split only when they are
            // exact rectangles, because only a rectangle matches its box.
            if (exposed.isEmpty() || !rectangular(source.getKey(), region)) continue;
            for (AABB patch : exposed.toAabbs()) {
                // Slivers thinner than 0.06 in x or z are dropped. The patch's 0 to 1 height is
                // ignored, and the face height is used instead.
                if (patch.getXsize() < 0.06 || patch.getZsize() < 0.06) continue;
                float minX = (float) patch.minX;
                float minZ = (float) patch.minZ;
                float maxX = (float) patch.maxX;
                float maxZ = (float) patch.maxZ;
                float top = (float) region.minY;
                out.addAll(detailCap(new float[][]{
                        {minX, top, maxZ}, {maxX, top, maxZ}, {maxX, top, minZ}, {minX, top, minZ}
                }, top));
                if (--caps == 0) return;
            }
        }
    }

    /** The flat XZ bounds of an upward quad, or null if it is not a usable level face. */
    static AABB detailBounds(BakedQuad quad) {
        // Only upward quads that lie in one level plane, within a margin around the block, and at
        // least 0.06 across in both x and z are accepted.
        if (quad.getDirection() != Direction.UP) return null;
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        float y = Float.intBitsToFloat(vertices[1]);
        if (!Float.isFinite(y) || y < -0.125f || y > 2f) return null;
        float minX = 2f;
        float minZ = 2f;
        float maxX = -1f;
        float maxZ = -1f;
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            float x = Float.intBitsToFloat(vertices[vertex]);
            float z = Float.intBitsToFloat(vertices[vertex + 2]);
            if (!Float.isFinite(x + z) || x < -0.501f || x > 1.501f || z < -0.501f || z > 1.501f
                    || Math.abs(y - Float.intBitsToFloat(vertices[vertex + 1])) > 0.001f) {
                return null;
            }
            minX = Math.min(minX, x);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxZ = Math.max(maxZ, z);
        }
        // The box is flat, with minY equal to maxY. For example, a face from 0.25 to 0.75 at y 0.5
        // gives (0.25, 0.5, 0.25, 0.75, 0.5, 0.75).
        return maxX - minX >= 0.06 && maxZ - minZ >= 0.06 ? new AABB(minX, y, minZ, maxX, y, maxZ) : null;
    }

    /**
     * Obstructions whose top reaches no more than 0.002 above a face do not cover it, so geometry
     * that just touches the face is ignored.
     */
    private static final double AUTHORED_OVERLAP = 0.002;

    /**
     * The part of a face's footprint not covered by higher obstructions. null when nothing reaches
     * above the face; an empty shape when it is fully covered.
     */
    static VoxelShape clipDetailFace(AABB region, List<AABB> obstructions) {
        VoxelShape result = null;
        for (AABB obstruction : obstructions) {
            // Boxes that only touch the face's edges in x or z count as non-overlapping and are
            // skipped.
            if (obstruction.maxY <= region.minY + AUTHORED_OVERLAP
                    || obstruction.maxX <= region.minX || obstruction.minX >= region.maxX
                    || obstruction.maxZ <= region.minZ || obstruction.minZ >= region.maxZ) continue;
            // Only the XZ footprint matters, so both boxes span the full height.
            if (result == null) result = Shapes.box(region.minX, 0, region.minZ,
                    region.maxX, 1, region.maxZ);
            result = Shapes.join(result, Shapes.box(obstruction.minX, 0, obstruction.minZ,
                    obstruction.maxX, 1, obstruction.maxZ), BooleanOp.ONLY_FIRST);
            // Returns as soon as the face is fully covered, because further boxes cannot change
            // the result.
            if (result.isEmpty()) return result;
        }
        return result;
    }

    private static boolean rectangular(BakedQuad quad, AABB region) {
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        int corners = 0;
        for (int vertex = 0; vertex < vertices.length; vertex += stride) {
            double x = Float.intBitsToFloat(vertices[vertex]);
            double z = Float.intBitsToFloat(vertices[vertex + 2]);
            // Exact comparison works because the box was built from these same float values,
            // widened to double.
            if ((x != region.minX && x != region.maxX) || (z != region.minZ && z != region.maxZ)) {
                return false;
            }
            // Each corner sets one bit: min-min is bit 0, max-x is bit 1, max-z is bit 2 and
            // max-max is bit 3. All four must be seen to give 0xF.
            corners |= 1 << ((x == region.maxX ? 1 : 0) + (z == region.maxZ ? 2 : 0));
        }
        return corners == 0xF;
    }

    private static List<BakedQuad> detailCap(BakedQuad quad) {
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        // Every corner is flattened to the first vertex's height, which detailBounds has already
        // checked to be shared.
        float top = Float.intBitsToFloat(vertices[1]);
        float[][] corners = new float[4][3];
        for (int vertex = 0; vertex < 4; vertex++) {
            corners[vertex] = new float[]{
                    Float.intBitsToFloat(vertices[vertex * stride]),
                    top,
                    Float.intBitsToFloat(vertices[vertex * stride + 2])
            };
        }
        return detailCap(corners, top);
    }

    /** A one-pixel snow slab on the given face: its top plus a side for every non-degenerate edge. */
    private static List<BakedQuad> detailCap(float[][] top, float plane) {
        // Modifies the passed corner arrays, raising them one pixel (1/16 block) above the plane.
        // Callers pass fresh arrays.
        for (float[] vertex : top) vertex[1] = plane + 0.0625f;
        List<BakedQuad> quads = new ArrayList<>(5);
        quads.add(quad(snow, top, Direction.UP));
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] a = top[vertex];
            float[] b = top[(vertex + 1) % 4];
            // Edges with two identical corners get no side quad.
            if (a[0] == b[0] && a[2] == b[2]) continue;
            // The outward normal is the edge direction turned in the XZ plane. An edge running
            // toward +x along maxZ gives (0, 0, dx) and so SOUTH.
            Direction side = Direction.getNearest(a[2] - b[2], 0, b[0] - a[0]);
            quads.add(quad(snow, new float[][]{
                    {a[0], plane, a[2]}, {b[0], plane, b[2]}, b, a
            }, side));
        }
        return List.copyOf(quads);
    }

    /** A quad over four corners with the whole sprite stretched across it. */
    static BakedQuad quad(TextureAtlasSprite sprite, float[][] corners, Direction side) {
        return quad(sprite, corners, side, true);
    }

    static BakedQuad quad(TextureAtlasSprite sprite, float[][] corners,
                          Direction side, boolean shade) {
        // Eight ints per vertex. Index 6, the packed light, stays zero.
        int[] vertices = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * 8;
            vertices[offset] = Float.floatToRawIntBits(corners[vertex][0]);
            vertices[offset + 1] = Float.floatToRawIntBits(corners[vertex][1]);
            vertices[offset + 2] = Float.floatToRawIntBits(corners[vertex][2]);
            vertices[offset + 3] = -1;
            // Corners 0 and 3 take U0, corners 1 and 2 take U1. Corners 0 and 1 take V1, so the
            // sprite's bottom lies along the first edge.
            vertices[offset + 4] = Float.floatToRawIntBits(sprite.getU(vertex == 0 || vertex == 3 ? 0 : 1));
            vertices[offset + 5] = Float.floatToRawIntBits(sprite.getV(vertex < 2 ? 1 : 0));
            // The normal is packed as signed bytes. NORTH (0, 0, -1) stores -127 as 0x81 in the
            // third byte.
            vertices[offset + 7] = (127 * side.getStepX() & 0xFF)
                    | ((127 * side.getStepY() & 0xFF) << 8)
                    | ((127 * side.getStepZ() & 0xFF) << 16);
        }
        // The shade flag also serves as the AO flag, so unshaded quads are drawn without ambient
        // occlusion.
        return new BakedQuad(vertices, -1, side, sprite, shade, shade);
    }
}
