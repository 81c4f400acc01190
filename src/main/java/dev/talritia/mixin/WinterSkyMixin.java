/*
 * Passes the client level's sky and cloud colors through WinterAtmosphere.sky after vanilla
 * computes them. The boolean tells sky whether the color is a cloud color. Each hook keeps
 * vanilla's result unless sky hands back a different vector.
 */
package dev.talritia.mixin;

import dev.talritia.client.WinterAtmosphere;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class WinterSkyMixin {
    /**
     * require = 0 keeps the mixin from failing when this target cannot be found; the sky then
     * keeps vanilla's color.
     */
    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void talritia$sky(Vec3 cameraPos, float tickDelta, CallbackInfoReturnable<Vec3> callback) {
        Vec3 color = callback.getReturnValue();
        Vec3 cold = WinterAtmosphere.sky(color, false);
        // The identity comparison treats a returned instance identical to the input as no change
        // and leaves vanilla's value in place.
        if (cold != color) callback.setReturnValue(cold);
    }

    @Inject(method = "getCloudColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void talritia$clouds(float tickDelta, CallbackInfoReturnable<Vec3> callback) {
        Vec3 color = callback.getReturnValue();
        Vec3 cold = WinterAtmosphere.sky(color, true);
        if (cold != color) callback.setReturnValue(cold);
    }
}
