/*
 * Game-bus handlers that reset winter state on logout, rebuild chunks when tags change and tick
 * the landscape every client tick. Every 20 ticks they also check whether the date or the
 * companion seasons have moved, and refresh rendering if so.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

public final class ClientGameEvents {
    private static int calendarCheckTicks;

    private ClientGameEvents() {
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        VegetationClassifier.clearCache();
        refreshChunks();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WinterAtmosphere.clear();
        WinterLandscape.reset();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        WinterLandscape.tick(Minecraft.getInstance());
        // Calendar and companion checks run once every 20 ticks.
        if (++calendarCheckTicks < 20) return;
        calendarCheckTicks = 0;
        // The date is updated even while calendar timing is off, but a date change triggers a
        // refresh only while it is on.
        boolean calendarChanged = SeasonalTiming.updateCurrentDate();
        if (WinterConfig.runtime().calendarTimingEnabled()) {
            boolean companionChanged = CompanionSeasons.refresh();
            if (calendarChanged || companionChanged) ClientEvents.refreshRendering();
        }
    }

    /**
     * A lighter refresh than ClientEvents.refreshRendering: configs are not reloaded, and tracks,
     * particles and night state are not cleared.
     */
    private static void refreshChunks() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) return;
        minecraft.execute(() -> {
            // Tag changes can make further blocks eligible for the winter color wrapper.
            ClientEvents.registerNewlyEligibleBlocks();
            WinterLandscape.refresh();
            WindPlants.clear();
            if (minecraft.levelRenderer != null) minecraft.levelRenderer.allChanged();
        });
    }
}
