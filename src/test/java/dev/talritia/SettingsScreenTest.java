/*
 * Drives the mod's settings screens as a player would: each test opens them through the config
 * screen factory registered on the mod container, finds widgets by the start of their label and
 * clicks or types into them. The tests check that construction registered both config files and
 * the sprite source type, and that edits stay a draft until Apply & Back saves them to the running
 * config and the TOML file. They also check that invalid input blocks applying and that the
 * effects sub-screen returns to its parent.
 */
package dev.talritia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talritia.client.gui.WinterEffectsScreen;
import dev.talritia.client.gui.WinterSettingsScreen;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import host.InHost;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    /**
     * The factory gets a null parent, so closing this screen leaves no screen open; the screen
     * actually shown is read back from the client.
     */
    private static Screen open(host.ExampleStart.Setup setup) {
        var factory = setup.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        setup.minecraft().setScreen(factory.createScreen(setup.container(), null));
        return setup.minecraft().screen;
    }

    /**
     * A label prefix such as "Winter:" finds the toggle whatever state it shows; the first
     * matching child wins, and a miss fails with the labels present.
     */
    private static AbstractWidget widget(Screen screen, String message) {
        return screen.children().stream().filter(w -> w.getMessage().getString().startsWith(message)).findFirst()
                .orElseThrow(() -> new AssertionError(message + " not in " + screen.children().stream()
                        .map(w -> w.getMessage().getString()).toList()));
    }

    @Test
    void constructionRegistersConfigsTheScreenFactoryAndHandlers() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        // Order matters: the client config must come first, as ExampleStart edits
        // getConfigs().getFirst().
        assertEquals(List.of("talritia-client.toml", "talritia-effects.toml"),
                setup.container().getConfigs().stream().map(c -> c.getFileName()).toList());
        assertTrue(WinterConfig.SPEC.isLoaded() && WinterEffectsConfig.SPEC.isLoaded());
        assertInstanceOf(WinterSettingsScreen.class, open(setup));
        var sources = new java.util.HashMap<net.minecraft.resources.ResourceLocation,
                net.minecraft.client.renderer.texture.atlas.SpriteSourceType>();
        setup.modBus().post(new RegisterSpriteSourceTypesEvent(sources));
        assertEquals("talritia:dormant_flowers", sources.keySet().iterator().next().toString());
    }

    @Test
    void applySavesTheDraftAndCancelDiscardsIt() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        Screen screen = open(setup);
        // Clicking changes only the draft: the label flips to Off while the running config stays
        // on, as the check after Cancel shows.
        widget(screen, "Winter: On").onClick(0, 0);
        assertEquals("Winter: Off", widget(screen, "Winter:").getMessage().getString());
        widget(screen, "Cancel").onClick(0, 0);
        assertNull(setup.minecraft().screen);
        assertTrue(WinterConfig.runtime().enabled());
        // A fresh screen starts again from the saved values, so the toggle reads On here.
        screen = open(setup);
        widget(screen, "Winter: On").onClick(0, 0);
        ((EditBox) widget(screen, "Ranges")).setValue("-10,10,4; 50,60,0");
        widget(screen, "Apply & Back").onClick(0, 0);
        assertNull(setup.minecraft().screen);
        assertFalse(WinterConfig.runtime().enabled());
        assertEquals(2, WinterConfig.runtime().ranges().size());
        // Apply writes the file in the run folder, not only the values in memory.
        assertTrue(Files.readString(InHost.run.resolve("talritia-client.toml")).contains("enabled = false"));
    }

    @Test
    void invalidEntriesAreShownAndBlockApply() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        Screen screen = open(setup);
        var ranges = (EditBox) widget(screen, "Ranges");
        // Two numbers without the fade make the entry invalid, and the field turns red, 0xFF7777.
        ranges.setValue("1,2");
        assertEquals(0xFF7777, ranges.getTextColor());
        // The Blend Days field is found only after the Season button is clicked.
        widget(screen, "Season").onClick(0, 0);
        var blend = (EditBox) widget(screen, "Blend Days");
        blend.setValue("91");
        assertFalse(widget(screen, "Apply & Back").active);
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.text.contains("Zones / Ranges (min,max,fade; ...) is not valid"), graphics.text.toString());
        // A click on the disabled button does nothing: the screen stays open and the ranges keep
        // their default, an empty list.
        widget(screen, "Apply & Back").onClick(0, 0);
        assertSame(screen, setup.minecraft().screen);
        assertEquals(List.of(), WinterConfig.runtime().ranges());
    }

    @Test
    void theEffectsScreenOpensFromItAndAppliesItsOwnChanges() throws Throwable {
        if (InHost.enter()) return;
        var setup = InHost.setup();
        Screen settings = open(setup);
        widget(settings, "Snow & Ambience").onClick(0, 0);
        Screen effects = setup.minecraft().screen;
        assertInstanceOf(WinterEffectsScreen.class, effects);
        // The first widget labelled On must be the snow cover switch, as the check below expects
        // it to be off.
        widget(effects, "On").onClick(0, 0);
        widget(effects, "Apply & Back").onClick(0, 0);
        // Applying returns to the very settings screen that opened the effects screen.
        assertSame(settings, setup.minecraft().screen);
        assertFalse(WinterEffectsConfig.runtime().snowCover());
    }
}
