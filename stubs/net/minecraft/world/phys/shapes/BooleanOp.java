/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.phys.shapes;

/** Decides from whether a point lies in the first and in the second shape whether it lies in the result. */
@FunctionalInterface
public interface BooleanOp {
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;
    BooleanOp OR = (first, second) -> first || second;

    boolean apply(boolean first, boolean second);
}
