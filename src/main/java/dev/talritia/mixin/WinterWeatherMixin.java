/*
 * Redirects calls inside vanilla's renderSnowAndRain so the weather pass draws snow where
 * WinterScope and WinterWeatherPolicy call for it, including in dry biomes and in clear weather.
 * The precipitation redirect runs for each column and stores that column's blizzard fraction and
 * wind tilt in instance fields. The vertex and color modifiers that follow read those fields, so
 * they depend on vanilla asking for the precipitation kind before emitting that column's snow
 * quad. Settings come from WinterEffectsConfig.runtime() on every call rather than being cached.
 * Rain ticking is cancelled separately when the camera is well inside the winter scope.
 */
package dev.talritia.mixin;

import dev.talritia.client.WinterAtmosphere;
import dev.talritia.client.WinterScope;
import dev.talritia.client.WinterWeatherPolicy;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Winter's snowfall in vanilla's weather renderer: rain is converted to snow where the winter scope
 * applies, gentle snow falls in clear weather, the snow sheet is leaned by the wind and thinned as a
 * column becomes a blizzard.
 */
@Mixin(LevelRenderer.class)
public abstract class WinterWeatherMixin {
    /** The current column's blizzard fraction, used to thin the snow sheet. */
    @Unique private float talritia$columnBlizzard;

    /** The current column's wind lean for the snow sheet. */
    @Unique private float talritia$tiltX;
    /**
     * A tilt of zero on both axes means no lean, and leanSnow returns early.
     */
    @Unique private float talritia$tiltZ;

    @Redirect(method = "renderSnowAndRain", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getRainLevel(F)F"))
    private float talritia$visualSnowfall(ClientLevel level, float partialTick) {
        var config = WinterEffectsConfig.runtime();
        float rain = level.getRainLevel(partialTick);
        // Without rain, gentle snow supplies a light snowfall scaled by the winter scope at the camera.
        if (rain >= 0.001f || !config.gentleSnow()) return rain;
        // snowAmount is scaled by the camera's scope before fairWeather turns it into a rain
        // level, so a scope of 0 yields an amount of 0.
        return WinterAtmosphere.fairWeather(
                (float) (config.snowAmount() * WinterScope.atCamera()));
    }

    /**
     * A dry biome is reported as precipitating when either snow mode is on and the camera has any
     * winter scope, so its columns are not skipped by the weather pass.
     */
    @Redirect(method = "renderSnowAndRain", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/biome/Biome;hasPrecipitation()Z"))
    private boolean talritia$allowDryBiome(Biome biome) {
        var config = WinterEffectsConfig.runtime();
        return biome.hasPrecipitation()
                || ((config.convertRain() || config.gentleSnow()) && WinterScope.atCamera() > 0);
    }

    @Redirect(method = "renderSnowAndRain", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/biome/Biome;getPrecipitationAt(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/biome/Biome$Precipitation;"))
    private Biome.Precipitation talritia$snow(Biome biome, BlockPos blockPos) {
        var config = WinterEffectsConfig.runtime();
        ClientLevel level = Minecraft.getInstance().level;
        // This redirect receives no partial tick, so rain is sampled at 1; with no level loaded,
        // rain counts as 0.
        float rain = level == null ? 0f : level.getRainLevel(1f);
        double scope = WinterScope.at(blockPos);

        var decision = WinterWeatherPolicy.decide(
                rain, config.convertRain(), config.gentleSnow(), scope, blockPos.getX(), blockPos.getZ());
        // The vanilla kind is always computed because the blizzard calculation needs to know
        // whether this column would already snow without the mod.
        Biome.Precipitation original = biome.getPrecipitationAt(blockPos);
        Biome.Precipitation kind = switch (decision) {
            case SNOW -> Biome.Precipitation.SNOW;
            case NONE -> Biome.Precipitation.NONE;
            case ORIGINAL -> original;
        };

        // The field is reset to 0 for every column that does not snow, so a previous column's
        // blizzard value never thins this column's sheet.
        talritia$columnBlizzard = (level != null && kind == Biome.Precipitation.SNOW)
                ? WinterWeatherPolicy.blizzard(rain, level.getThunderLevel(1f),
                        scope, config.stormIntensity(),
                        original == Biome.Precipitation.SNOW)
                : 0f;

        // Tilt also requires a positive scope, so a column that snows only by vanilla's own
        // choice, with scope 0, falls straight.
        boolean snowing = scope > 0.0 && kind == Biome.Precipitation.SNOW;
        talritia$tiltX = snowing ? WinterAtmosphere.sheetX() : 0f;
        talritia$tiltZ = snowing ? WinterAtmosphere.sheetZ() : 0f;
        return kind;
    }

    /**
     * Leans the snow sheet's vertices sideways by the wind tilt, in proportion to their vertical
     * offset.
     *
     * <p>Optional by {@code require = 0}: if the vanilla weather renderer changes, the sheet simply
     * falls straight.
     */
    @ModifyArgs(
            method = "renderSnowAndRain",
            require = 0,
            slice = @Slice(from = @At(value = "FIELD",
                    target = "Lnet/minecraft/client/renderer/LevelRenderer;SNOW_LOCATION:Lnet/minecraft/resources/ResourceLocation;")),
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;addVertex(FFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;")
    )
    private void talritia$leanSnow(Args args) {
        // The slice starting at the SNOW_LOCATION read means only vertices emitted after that
        // point are shifted; Y is never changed.
        if (talritia$tiltX == 0f && talritia$tiltZ == 0f) return;
        float camX = args.get(0);
        float camY = args.get(1);
        float camZ = args.get(2);
        float depth = Math.clamp(camY, -8f, 8f); // vertical offset, limited to 8 blocks either way
        // Example: camY 10 clamps to 8, so with tiltX 0.1 the vertex moves 0.8 blocks toward
        // negative X. A vertex at camY 0 stays put, which gives the sheet its lean.
        args.set(0, camX - depth * talritia$tiltX);
        args.set(2, camZ - depth * talritia$tiltZ);
    }

    /**
     * The sheet thins as a column becomes a blizzard, more so the larger the flake particle budget.
     */
    @ModifyArg(
            method = "renderSnowAndRain",
            index = 3,
            require = 0, // vanilla weather renderer is internals
            slice = @Slice(from = @At(value = "FIELD",
                    target = "Lnet/minecraft/client/renderer/LevelRenderer;SNOW_LOCATION:Lnet/minecraft/resources/ResourceLocation;")),
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;setColor(FFFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;")
    )
    private float talritia$snowOpacity(float alpha) {
        var config = WinterEffectsConfig.runtime();
        // flakeFactor rises linearly with particleBudget and reaches 1 at 420, and is 0 when
        // flakes are off. For example, a budget of 210 gives 0.5.
        float flakeFactor = config.flakes() ? Math.min(1f, config.particleBudget() / 420f) : 0f;
        // Index 3 is the alpha argument of setColor. With flakeFactor 0.5 and blizzard 1, the
        // policy's alpha is multiplied by 1 − 0.55·0.5 = 0.725; with blizzard 0, the extra factor
        // is 1.
        return WinterWeatherPolicy.blizzardSnowAlpha(
                alpha, talritia$columnBlizzard) * (1f - 0.55f * flakeFactor * talritia$columnBlizzard);
    }

    /**
     * Skips rain ticking while rain is converted and the camera is well within the winter scope.
     */
    @Inject(method = "tickRain", at = @At("HEAD"), cancellable = true)
    private void talritia$quietSnow(Camera camera, CallbackInfo callback) {
        var config = WinterEffectsConfig.runtime();
        // The 0.5 threshold is tested on the scope at the camera's block. With lighter scope, or
        // with rain conversion off, vanilla's rain ticking runs as usual.
        if (config.convertRain() && WinterScope.at(camera.getBlockPosition()) >= 0.5) {
            callback.cancel();
        }
    }
}
