/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

/** The client: its level, player, renderers and open screen; work handed to it runs at once. */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public boolean paused;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final TextureAtlas blockAtlas = new TextureAtlas();
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final int width;
    private final int height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /**
     * Runs the task at once on the calling thread; Minecraft queues tasks sent from other threads
     * for its main thread.
     */
    public void execute(Runnable task) { task.run(); }

    public boolean isPaused() { return paused; }

    public SoundManager getSoundManager() { return soundManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /**
     * Ignores the atlas asked for and always gives the block atlas; Minecraft looks the atlas up
     * by name.
     */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) { return blockAtlas; }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, width, height);
    }
}
