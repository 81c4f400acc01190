/*
 * Runs after vanilla has computed a sound instance's volume and rewrites the returned value only
 * when attenuation applies.
 */
package dev.talritia.mixin;

import dev.talritia.client.WinterQuiet;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales a sound's volume down by the gain {@link WinterQuiet} gives for its source and location.
 */
@Mixin(AbstractSoundInstance.class)
abstract class WinterQuietMixin {
    @Inject(method = "getVolume()F", at = @At("RETURN"), cancellable = true)
    private void talritia$quietGain(CallbackInfoReturnable<Float> callback) {
        // The double cast lets the mixin read the sound's source and location through the
        // SoundInstance interface.
        var sound = (SoundInstance) (Object) this;
        float gain = WinterQuiet.gain(sound.getSource(), sound.getLocation());
        // A gain of 1 or more leaves vanilla's volume untouched, so this hook can only lower it.
        // For example, volume 0.8 with gain 0.5 returns 0.4.
        if (gain < 1f) {
            callback.setReturnValue(callback.getReturnValueF() * gain);
        }
    }
}
