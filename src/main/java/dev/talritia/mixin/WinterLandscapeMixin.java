/*
 * Feeds client chunk and block events into WinterLandscape. A chunk load is reported after vanilla
 * finishes loading it. A chunk unload is reported before vanilla discards it. Each block change is
 * reported after vanilla marks its section dirty.
 */
package dev.talritia.mixin;

import dev.talritia.client.WinterLandscape;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
abstract class WinterLandscapeMixin {
    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void talritia$loaded(ChunkPos chunk, CallbackInfo callback) {
        // The cast through Object is needed because the compiler cannot see that this mixin is
        // applied to ClientLevel.
        WinterLandscape.loaded((ClientLevel) (Object) this, chunk);
    }

    /**
     * Injected at HEAD so the tracker hears of the unload while the chunk is still in place; only
     * the chunk's position is passed on.
     */
    @Inject(method = "unload", at = @At("HEAD"))
    private void talritia$unload(LevelChunk chunk, CallbackInfo callback) {
        WinterLandscape.unload((ClientLevel) (Object) this, chunk.getPos());
    }

    // Reports each client-side block change to the landscape tracker.
    @Inject(method = "setBlocksDirty", at = @At("TAIL"))
    private void talritia$block(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo callback) {
        WinterLandscape.change((ClientLevel) (Object) this, pos, oldState, newState);
    }
}
