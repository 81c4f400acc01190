/*
 * Client-only entry point that, while the mod is being constructed, registers the two config
 * specs, the settings screen factory and the event handlers, then starts the optional Distant
 * Horizons bridge.
 */
package dev.talritia;

import dev.talritia.client.ClientEvents;
import dev.talritia.client.ClientGameEvents;
import dev.talritia.client.WinterAtmosphere;
import dev.talritia.client.gui.WinterSettingsScreen;
import dev.talritia.compat.DistantHorizonsBridge;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = TalriTia.MOD_ID, dist = Dist.CLIENT)
public final class TalriTiaClient {
    public TalriTiaClient(IEventBus modBus, ModContainer container) {
        // Both specs are client configs; the effects spec lives in its own file.
        container.registerConfig(ModConfig.Type.CLIENT, WinterConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, WinterEffectsConfig.SPEC,
                "talritia-effects.toml");
        // The mod list's config button opens the settings screen and hands it the screen it was
        // opened from.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new WinterSettingsScreen(parent));

        // ClientEvents goes on the mod bus for registration, model and config events; the next two
        // classes go on the game bus.
        modBus.register(ClientEvents.class);
        NeoForge.EVENT_BUS.register(ClientGameEvents.class);
        NeoForge.EVENT_BUS.register(WinterAtmosphere.class);
        DistantHorizonsBridge.initIfPresent();
    }
}
