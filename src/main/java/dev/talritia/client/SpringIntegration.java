/*
 * Holds two hooks set through install. One rewrites a model's quads, and the other supplies an
 * authored bare-wood weight per block. Until install runs, quads pass through unchanged and
 * bareWeight returns the calendar pulse from SeasonHandoff.
 */
package dev.talritia.client;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.ToDoubleBiFunction;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class SpringIntegration {
    private record Hooks(
            BiFunction<ModelData, List<BakedQuad>, List<BakedQuad>> shoots,
            ToDoubleBiFunction<BlockState, BlockPos> wood) {
    }

    /**
     * Both hooks live in one volatile record, so a reader never pairs the shoots hook from one
     * install with the wood hook from another.
     */
    private static volatile Hooks hooks = new Hooks((data, quads) -> quads, null);

    public static void install(BiFunction<ModelData, List<BakedQuad>, List<BakedQuad>> shoots,
                               ToDoubleBiFunction<BlockState, BlockPos> wood) {
        hooks = new Hooks(Objects.requireNonNull(shoots), Objects.requireNonNull(wood));
    }

    static List<BakedQuad> decorate(ModelData data, List<BakedQuad> quads) {
        return hooks.shoots().apply(data, quads);
    }

    static double bareWeight(SeasonHandoff.Window winter, SeasonHandoff.Window spring, int day,
                             BlockState state, BlockPos pos) {
        double pulse = SeasonHandoff.springBranches(winter, spring, day);
        ToDoubleBiFunction<BlockState, BlockPos> wood = hooks.wood();
        // The installed wood weight applies only where winter hands off to a blended spring;
        // a negative value defers to the calendar pulse.
        if (wood == null || spring.blend() <= 0
                || (pulse == 0.0D && SeasonHandoff.springBranches(winter, spring, spring.start()) == 0.0D)) {
            return pulse;
        }
        double authored = wood.applyAsDouble(state, pos);
        // Negative authored values defer to the pulse; other values are clamped, so 1.4 becomes 1.
        return authored < 0.0D ? pulse : Math.clamp(authored, 0.0D, 1.0D);
    }

    private SpringIntegration() {
    }
}
