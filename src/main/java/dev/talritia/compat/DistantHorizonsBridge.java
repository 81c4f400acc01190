/*
 * Optional link to Distant Horizons. When that mod is loaded, its LOD blocks are coloured through
 * WinterColorizer.colorForDistantHorizons, and a config change asks it to rebuild its LOD data.
 * Without it both calls do nothing, and no Distant Horizons class is ever loaded: every reference
 * to its API sits in the nested Api class, which only loads once the mod is known to be present.
 */
package dev.talritia.compat;

import dev.talritia.client.WinterColorizer;

import net.neoforged.fml.ModList;

public final class DistantHorizonsBridge {
    private static final String MOD_ID = "distanthorizons";
    private static boolean active;

    private DistantHorizonsBridge() {
    }

    public static void initIfPresent() {
        if (!ModList.get().isLoaded(MOD_ID)) return;
        Api.install();
        active = true;
    }

    public static void refreshRenderData() {
        if (active) Api.refresh();
    }

    private static final class Api {
        static void install() {
            distanthorizons.api.DhApi.setBlockColorHook(WinterColorizer::colorForDistantHorizons);
        }

        static void refresh() {
            distanthorizons.api.DhApi.clearRenderData();
        }
    }
}
