/*
 * The example start: does the host's part (what NeoForge and Minecraft do) and no more, then
 * prints what the mod's own code computed. Arguments: the run folder (default "run"), then any
 * number of section.key=value edits that are written into talritia-client.toml after the first
 * report, followed by a config reload and a second report. Run with -Ddistanthorizons=true to
 * load the Distant Horizons stand-in.
 */
package host;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import dev.talritia.TalriTiaClient;
import dev.talritia.config.WinterConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import distanthorizons.api.DhApi;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

public final class ExampleStart {
    static final int GRASS = 0x79C05A;
    static final int FOLIAGE = 0x48B518;

    private ExampleStart() {}

    /** What the host set up: the client, the mod bus, the mod, the level and the models as vanilla baked them. */
    public record Setup(Minecraft minecraft, IEventBus modBus, ModContainer container, ClientLevel level,
                        Map<ModelResourceLocation, BakedModel> vanilla) {}

    public static void main(String[] args) throws Exception {
        Path run = Path.of(args.length > 0 ? args[0] : "run");
        Setup setup = start(run);
        Minecraft minecraft = setup.minecraft();
        IEventBus modBus = setup.modBus();
        ModContainer container = setup.container();
        ClientLevel level = setup.level();
        Map<ModelResourceLocation, BakedModel> vanilla = setup.vanilla();
        report(minecraft, level, vanilla, "first load");

        if (args.length > 1) {
            Path file = run.resolve(container.getConfigs().getFirst().getFileName());
            try (CommentedFileConfig toml = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                toml.load();
                for (int i = 1; i < args.length; i++) {
                    String[] edit = args[i].split("=", 2);
                    toml.set(edit[0], parse(edit[1]));
                }
                toml.save();
            }
            System.out.println();
            System.out.println("edited " + file + ": " + String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)));
            // NeoForge reloads a changed config file by itself and fires Reloading; here the edit
            // is saved, loaded and announced by hand, in that order.
            ModConfig config = container.getConfigs().getFirst();
            config.load(run);
            modBus.post(new ModConfigEvent.Reloading(config));
            report(minecraft, level, vanilla, "after reload");
        }

        // The mod list's config button.
        var factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        minecraft.setScreen(factory.createScreen(container, null));
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, 0, 0, 0);
        System.out.println();
        System.out.println("config screen \"" + minecraft.screen.getTitle().getString() + "\" widgets: "
                + minecraft.screen.children().stream().map(AbstractWidget::getMessage).map(Object::toString).toList());
    }

    /** Loads the mod as NeoForge does, with its configs in the run folder, and builds the example level. */
    public static Setup start(Path run) throws Exception {
        Files.createDirectories(run);
        Minecraft minecraft = new Minecraft(427, 240);
        Set<String> mods = new HashSet<>(Set.of("minecraft", "neoforge", "talritia"));
        if (Boolean.getBoolean("distanthorizons")) mods.add("distanthorizons");
        ModList.set(new ModList(mods));

        // The loader makes the mod bus, constructs the mod and loads the configs it registered.
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer("talritia");
        new TalriTiaClient(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            config.load(run);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        System.out.println("configs: " + container.getConfigs().stream().map(c -> run.resolve(c.getFileName()).toString()).toList());

        // Vanilla's colour providers, then the registration and model events.
        minecraft.getBlockColors().register((state, level, pos, tint) -> GRASS, Blocks.GRASS_BLOCK, Blocks.SHORT_GRASS);
        minecraft.getBlockColors().register((state, level, pos, tint) -> FOLIAGE, Blocks.OAK_LEAVES);
        minecraft.getBlockColors().register((state, level, pos, tint) -> 0x619961, Blocks.SPRUCE_LEAVES);
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        System.out.println("colour providers read through BlockColorsAccessor: "
                + ((dev.talritia.mixin.BlockColorsAccessor) minecraft.getBlockColors()).talritia$providers().size());
        Map<ResourceLocation, SpriteSourceType> spriteSources = new HashMap<>();
        modBus.post(new RegisterSpriteSourceTypesEvent(spriteSources));
        Set<ModelResourceLocation> additional = new HashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        System.out.println("sprite sources registered: " + spriteSources.keySet() + ", additional models: " + additional);
        ResourceManager resources = resources(run);
        int sprites = stitch(minecraft, spriteSources, resources);
        minecraft.getSoundManager().reload(resources);
        System.out.println("block atlas sprites: " + sprites);
        Map<ModelResourceLocation, BakedModel> models = bake(minecraft);
        Map<ModelResourceLocation, BakedModel> vanilla = new LinkedHashMap<>(models);
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        minecraft.getBlockRenderer().models.putAll(models);
        modBus.post(new ModelEvent.BakingCompleted(models));
        long wrapped = models.values().stream().filter(model -> model.getClass().getSimpleName().equals("WinterBakedModel")).count();
        System.out.println("models wrapped: " + wrapped + " of " + models.size());

        return new Setup(minecraft, modBus, container, buildLevel(minecraft), vanilla);
    }

    private static Object parse(String value) {
        if (value.equals("true") || value.equals("false")) return Boolean.valueOf(value);
        if (value.startsWith("[")) {
            String inner = value.substring(1, value.length() - 1).trim();
            return inner.isEmpty() ? java.util.List.of() : java.util.List.of(inner.split(";"));
        }
        try {
            return value.contains(".") ? (Object) Double.valueOf(value) : Integer.valueOf(value);
        } catch (NumberFormatException text) {
            return value;
        }
    }

    /** The mod's resources, then each resource pack folder under the run folder's resourcepacks/, as the game loads enabled packs. */
    private static ResourceManager resources(Path run) throws Exception {
        java.util.List<Path> packs = new java.util.ArrayList<>();
        // The packs are this class's own code location followed by the resourcepacks folders; the
        // game's vanilla assets are not among them.
        packs.add(Path.of(ExampleStart.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        if (Files.isDirectory(run.resolve("resourcepacks"))) {
            try (var folders = Files.list(run.resolve("resourcepacks"))) {
                // Every folder is loaded, in name order, where the game loads only the packs
                // enabled in its options, in the order chosen there.
                folders.filter(Files::isDirectory).sorted().forEach(packs::add);
            }
        }
        return new ResourceManager(packs);
    }

    /** Vanilla's sprites and the textures of the resources, plus what the sprite sources listed in atlases/blocks.json add. */
    private static int stitch(Minecraft minecraft, Map<ResourceLocation, SpriteSourceType> sources, ResourceManager resources) throws Exception {
        // Only these twelve vanilla block textures are stitched, each named here, where the game's
        // block atlas takes them from its atlas sources.
        for (String name : new String[] {"snow", "stone", "grass_block_top", "grass_block_side", "oak_leaves",
                "spruce_leaves", "oak_log", "oak_planks", "glass", "poppy", "short_grass", "campfire_fire"}) {
            minecraft.blockAtlas.stitch(ResourceLocation.withDefaultNamespace("block/" + name));
        }
        int[] count = {0};
        resources.listResources("textures", id -> id.getPath().endsWith(".png")).keySet().forEach(file -> {
            minecraft.blockAtlas.stitch(net.minecraft.client.renderer.texture.atlas.SpriteSource.TEXTURE_ID_CONVERTER.fileToId(file));
            count[0]++;
        });
        // The game joins the atlas definitions of all packs and runs each source they list, found by its type.
        for (var atlas : resources.getResourceStack(ResourceLocation.withDefaultNamespace("atlases/blocks.json"))) {
            try (var reader = atlas.openAsReader()) {
                for (var source : com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sources")) {
                    ResourceLocation id = ResourceLocation.parse(source.getAsJsonObject().get("type").getAsString());
                    SpriteSourceType type = sources.get(id);
                    if (type == null) throw new IllegalStateException("unknown sprite source type " + id + " in " + atlas.file());
                    ((net.minecraft.client.renderer.texture.atlas.SpriteSource) type.codec().value()).run(resources, (sprite, supplier) -> {
                        SpriteContents contents = supplier.apply((name, resource, constructor) -> {
                            try (var input = resource.open()) {
                                var image = com.mojang.blaze3d.platform.NativeImage.read(input);
                                // Null is passed as metadata, so no .mcmeta such as an animation
                                // is read for these sprites.
                                return constructor.create(name, new SpriteContents.FrameSize(image.getWidth(), image.getHeight()), image, null);
                            } catch (java.io.IOException failure) {
                                throw new java.io.UncheckedIOException(failure);
                            }
                        });
                        minecraft.blockAtlas.stitch(contents.name());
                        count[0]++;
                    });
                }
            }
        }
        return count[0];
    }

    /** Cube, cross and slab models for the blocks of the example level, and the snow layers. */
    private static Map<ModelResourceLocation, BakedModel> bake(Minecraft minecraft) {
        // Models are built in code instead of being baked from blockstate and model JSON, so packs
        // change only textures here, and the poppy blockstate and model that InHost writes are not
        // read.
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
        cube(models, minecraft, Blocks.STONE.defaultBlockState(), "stone", -1, RenderType.solid());
        cube(models, minecraft, Blocks.DIRT.defaultBlockState(), "stone", -1, RenderType.solid());
        cube(models, minecraft, Blocks.GRASS_BLOCK.defaultBlockState(), "grass_block_top", 0, RenderType.solid());
        cube(models, minecraft, Blocks.OAK_LEAVES.defaultBlockState(), "oak_leaves", 0, RenderType.cutoutMipped());
        cube(models, minecraft, Blocks.SPRUCE_LEAVES.defaultBlockState(), "spruce_leaves", 0, RenderType.cutoutMipped());
        cube(models, minecraft, Blocks.OAK_LOG.defaultBlockState(), "oak_log", -1, RenderType.solid());
        cube(models, minecraft, Blocks.OAK_PLANKS.defaultBlockState(), "oak_planks", -1, RenderType.solid());
        cube(models, minecraft, Blocks.OAK_STAIRS.defaultBlockState(), "oak_planks", -1, RenderType.solid());
        cube(models, minecraft, Blocks.GLASS.defaultBlockState(), "glass", -1, RenderType.cutout());
        cube(models, minecraft, Blocks.SNOW_BLOCK.defaultBlockState(), "snow", -1, RenderType.solid());
        cube(models, minecraft, Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, true), "campfire_fire", -1, RenderType.cutout());
        cross(models, minecraft, Blocks.POPPY.defaultBlockState(), "poppy", -1);
        cross(models, minecraft, Blocks.SHORT_GRASS.defaultBlockState(), "short_grass", 0);
        for (int layers = 1; layers <= 8; layers++) {
            BlockState state = Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers);
            SimpleBakedModel model = new SimpleBakedModel(RenderType.solid());
            float top = layers / 8f;
            for (Direction side : Direction.values()) model.add(side == Direction.UP && layers < 8 ? null : side, face(minecraft, "snow", side, top, -1));
            models.put(BlockModelShaper.stateToModelLocation(state), model);
        }
        // The inventory entry reuses the first block model, stone's, where the game bakes item
        // models from their own JSON.
        models.put(new ModelResourceLocation(ResourceLocation.withDefaultNamespace("stone"), "inventory"), models.values().iterator().next());
        return models;
    }

    private static void cube(Map<ModelResourceLocation, BakedModel> models, Minecraft minecraft, BlockState state,
                             String sprite, int tint, RenderType layer) {
        SimpleBakedModel model = new SimpleBakedModel(layer);
        for (Direction side : Direction.values()) model.add(side, face(minecraft, sprite, side, 1, tint));
        models.put(BlockModelShaper.stateToModelLocation(state), model);
    }

    private static void cross(Map<ModelResourceLocation, BakedModel> models, Minecraft minecraft, BlockState state,
                              String sprite, int tint) {
        SimpleBakedModel model = new SimpleBakedModel(RenderType.cutout());
        var texture = minecraft.blockAtlas.apply(ResourceLocation.withDefaultNamespace("block/" + sprite));
        float[][][] planes = {{{0.15f, 0, 0.15f}, {0.85f, 0, 0.85f}, {0.85f, 1, 0.85f}, {0.15f, 1, 0.15f}},
                {{0.85f, 0, 0.15f}, {0.15f, 0, 0.85f}, {0.15f, 1, 0.85f}, {0.85f, 1, 0.15f}}};
        Direction[] facing = {Direction.SOUTH, Direction.EAST};
        for (int i = 0; i < 2; i++) model.add(null, quad(texture, planes[i], facing[i], tint));
        models.put(BlockModelShaper.stateToModelLocation(state), model);
    }

    private static BakedQuad face(Minecraft minecraft, String sprite, Direction side, float top, int tint) {
        var texture = minecraft.blockAtlas.apply(ResourceLocation.withDefaultNamespace("block/" + sprite));
        float[][] corners = switch (side) {
            case UP -> new float[][] {{0, top, 1}, {1, top, 1}, {1, top, 0}, {0, top, 0}};
            case DOWN -> new float[][] {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}};
            case NORTH -> new float[][] {{1, 0, 0}, {0, 0, 0}, {0, top, 0}, {1, top, 0}};
            case SOUTH -> new float[][] {{0, 0, 1}, {1, 0, 1}, {1, top, 1}, {0, top, 1}};
            case EAST -> new float[][] {{1, 0, 1}, {1, 0, 0}, {1, top, 0}, {1, top, 1}};
            case WEST -> new float[][] {{0, 0, 0}, {0, 0, 1}, {0, top, 1}, {0, top, 0}};
        };
        return quad(texture, corners, side, side == Direction.UP ? tint : -1);
    }

    /** Eight ints a vertex: position, white colour, UV, full light, normal. */
    private static BakedQuad quad(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, float[][] corners,
                                  Direction side, int tint) {
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            vertices[i * 8] = Float.floatToRawIntBits(corners[i][0]);
            vertices[i * 8 + 1] = Float.floatToRawIntBits(corners[i][1]);
            vertices[i * 8 + 2] = Float.floatToRawIntBits(corners[i][2]);
            vertices[i * 8 + 3] = -1;
            vertices[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(i == 0 || i == 3 ? 0 : 1));
            vertices[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(i < 2 ? 1 : 0));
            vertices[i * 8 + 6] = 0xF000F0;
        }
        return new BakedQuad(vertices, tint, side, sprite, true, true);
    }

    /** A meadow with an oak, a spruce, a house with a stair roof and a window, flowers and a lit campfire. */
    private static ClientLevel buildLevel(Minecraft minecraft) {
        ClientLevel level = new ClientLevel(ResourceLocation.withDefaultNamespace("overworld"), new DimensionType(true, false),
                new Holder<>(new ResourceKey<>(ResourceLocation.withDefaultNamespace("plains")), new Biome(Biome.Precipitation.RAIN, 0.8f)));
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 60; y < 63; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        tree(level, 6, 6, Blocks.OAK_LEAVES);
        tree(level, 24, 8, Blocks.SPRUCE_LEAVES);
        for (int x = 18; x <= 24; x++) {
            for (int z = 18; z <= 24; z++) {
                boolean wall = x == 18 || x == 24 || z == 18 || z == 24;
                for (int y = 64; y <= 66 && wall; y++) {
                    level.setBlock(new BlockPos(x, y, z), x == 21 && z == 18 && y == 65 ? Blocks.GLASS.defaultBlockState()
                            : Blocks.OAK_PLANKS.defaultBlockState());
                }
                level.setBlock(new BlockPos(x, 67, z), Blocks.OAK_STAIRS.defaultBlockState());
            }
        }
        for (int i = 0; i < 6; i++) {
            level.setBlock(new BlockPos(10 + i, 64, 14), Blocks.POPPY.defaultBlockState());
            level.setBlock(new BlockPos(10 + i, 64, 15), Blocks.SHORT_GRASS.defaultBlockState());
        }
        level.setBlock(new BlockPos(12, 64, 22), Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, true));
        minecraft.level = level;
        LocalPlayer player = new LocalPlayer();
        player.position = new Vec3(12.5, 64, 10.5);
        minecraft.player = player;
        level.players().add(player);
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.position = player.getEyePosition();
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) level.loadChunk(x, z);
        return level;
    }

    private static void tree(ClientLevel level, int x, int z, Block leaves) {
        for (int y = 64; y < 68; y++) level.setBlock(new BlockPos(x, y, z), Blocks.OAK_LOG.defaultBlockState());
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int y = 67; y <= 69; y++) {
                    if (dx == 0 && dz == 0 && y == 67) continue;
                    level.setBlock(new BlockPos(x + dx, y, z + dz), leaves.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LeavesBlock.DISTANCE, Math.max(1, Math.max(Math.abs(dx), Math.abs(dz)))));
                }
            }
        }
    }

    /** Ticks a rainy noon, renders a frame and prints what the mod changed. */
    private static void report(Minecraft minecraft, ClientLevel level, Map<ModelResourceLocation, BakedModel> vanilla, String when) {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        level.dayTime = 6000;
        level.rainLevel = 1;
        Vec3 skyBefore = level.getSkyColor(camera.getPosition(), 1);
        for (int tick = 0; tick < 60; tick++) {
            level.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            minecraft.getSoundManager().tick();
            minecraft.particleEngine.tick();
            minecraft.levelRenderer.tickRain(camera);
        }
        System.out.println();
        System.out.println("== " + when + ": winter " + (WinterConfig.runtime().enabled() ? "on" : "off")
                + ", ranges " + WinterConfig.runtime().ranges() + " along " + WinterConfig.runtime().axis());
        BlockPos leafPos = new BlockPos(5, 69, 6);
        BlockState leaf = level.getBlockState(leafPos);
        System.out.printf("oak leaf colour: vanilla #%06X -> winter #%06X%n", FOLIAGE,
                minecraft.getBlockColors().getColor(leaf, level, leafPos, 0) & 0xFFFFFF);
        BlockPos grassPos = new BlockPos(3, 63, 12);
        BlockState grass = level.getBlockState(grassPos);
        System.out.printf("grass block colour: vanilla #%06X -> winter #%06X%n", GRASS,
                minecraft.getBlockColors().getColor(grass, level, grassPos, 0) & 0xFFFFFF);
        for (BlockPos pos : new BlockPos[] {grassPos, leafPos, new BlockPos(20, 67, 20), new BlockPos(21, 65, 18), new BlockPos(12, 64, 14)}) {
            BlockState state = level.getBlockState(pos);
            ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
            BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
            ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
            System.out.printf("%s at %d,%d,%d: %s -> %s with winter%n", location.id().getPath(), pos.getX(), pos.getY(),
                    pos.getZ(), quads(vanilla.get(location), state, ModelData.EMPTY), quads(model, state, data));
        }
        System.out.println("sky colour: " + skyBefore + " -> " + level.getSkyColor(camera.getPosition(), 1)
                + ", clouds " + level.getCloudColor(1));
        var fog = new ViewportEvent.ComputeFogColor(camera, 0.75f, 0.85f, 1f);
        NeoForge.EVENT_BUS.post(fog);
        System.out.printf("fog colour: (0.750, 0.850, 1.000) -> (%.3f, %.3f, %.3f)%n", fog.getRed(), fog.getGreen(), fog.getBlue());
        var distance = new ViewportEvent.RenderFog(camera, FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, 96, 192);
        NeoForge.EVENT_BUS.post(distance);
        System.out.printf("storm fog: 96-192 -> %.1f-%.1f%n", distance.getNearPlaneDistance(), distance.getFarPlaneDistance());
        var cow = new SimpleSoundInstance(new SoundEvent(ResourceLocation.withDefaultNamespace("entity.cow.ambient")),
                SoundSource.NEUTRAL, 1f, 1f, RandomSource.create(), 12, 64, 12);
        System.out.printf("cow call volume: 1.00 -> %.2f%n", cow.getVolume());
        var step = new SimpleSoundInstance(new SoundEvent(ResourceLocation.withDefaultNamespace("block.grass.step")),
                SoundSource.PLAYERS, 1f, 1f, RandomSource.create(), 12.5, 64, 10.5);
        var played = new PlaySoundEvent(step);
        NeoForge.EVENT_BUS.post(played);
        System.out.println("footstep: " + step.getLocation() + " -> " + played.getSound().getLocation());
        System.out.println("wind loops playing: " + minecraft.getSoundManager().playing.stream()
                .map(sound -> sound.getLocation() + String.format(" %.3f", sound.getVolume())).toList());
        System.out.println("particles alive: " + minecraft.particleEngine.particles.size()
                + ", render sections queued by the landscape: " + minecraft.levelRenderer.dirtySections.size()
                + ", full rebuilds: " + minecraft.levelRenderer.allChangedCount);
        minecraft.levelRenderer.renderSnowAndRain(1, camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
        var snow = minecraft.levelRenderer.snow.positions;
        System.out.println("weather: " + minecraft.levelRenderer.rain.positions.size() / 4 + " rain sheets, " + snow.size() / 4
                + " snow sheets" + (snow.isEmpty() ? "" : String.format(", top of the first leaning (%.2f, %.2f)",
                snow.get(0)[0] - snow.get(3)[0], snow.get(0)[2] - snow.get(3)[2]))
                + ", rain ticks " + minecraft.levelRenderer.rainTicks);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera, 0.5f));
        }
        System.out.println("drawn vertices: " + minecraft.renderBuffers().bufferSource().drawnVertices);
        if (ModList.get().isLoaded("distanthorizons")) {
            System.out.printf("Distant Horizons LOD oak leaf: #%08X -> #%08X, LOD rebuilds %d%n", 0xFF000000 | FOLIAGE,
                    DhApi.lodColor(leaf, leafPos, 0xFF000000 | FOLIAGE, "minecraft:plains", "minecraft:overworld"), DhApi.rebuilds());
        }
    }

    /** The quad count, and how many of them show snow or the mod's own winter sprites. */
    private static String quads(BakedModel model, BlockState state, ModelData data) {
        java.util.List<BakedQuad> quads = new java.util.ArrayList<>(model.getQuads(state, null, RandomSource.create(42), data, null));
        for (Direction side : Direction.values()) quads.addAll(model.getQuads(state, side, RandomSource.create(42), data, null));
        long winter = quads.stream().map(quad -> quad.getSprite().contents().name())
                .filter(id -> id.getNamespace().equals("talritia") || id.getPath().equals("block/snow")).count();
        return quads.size() + " quads (" + winter + " snow/winter)";
    }
}
