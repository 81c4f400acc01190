/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block kind: its behaviour flags and the table of its states. */
public class Block {
    /** How a block behaves; the host sets these when it registers the block. */
    public static final class Properties {
        boolean air;
        boolean occludes = true;
        boolean blockEntity;
        VoxelShape shape = Shapes.block();
        VoxelShape collision = Shapes.block();
        int light;
        FluidState fluid = FluidState.EMPTY;
        RenderShape render = RenderShape.MODEL;

        public static Properties of() { return new Properties(); }

        public Properties air() {
            air = true;
            render = RenderShape.INVISIBLE;
            return noOcclusion().shape(Shapes.empty()).noCollission();
        }

        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        public Properties noCollission() {
            collision = Shapes.empty();
            occludes = false;
            return this;
        }

        /**
         * Minecraft's Properties has no such setter, since blocks give their shapes by overriding
         * methods; here one value sets both outline and collision.
         */
        public Properties shape(VoxelShape value) {
            shape = value;
            collision = value;
            return this;
        }

        /**
         * This takes one fixed level for every state, whereas Minecraft's lightLevel takes a
         * function of the block state.
         */
        public Properties lightLevel(int value) {
            light = value;
            return this;
        }

        public Properties blockEntity() {
            blockEntity = true;
            return this;
        }

        public Properties liquid() {
            fluid = FluidState.WATER;
            return noCollission();
        }
    }

    final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) values.put(property, property.getPossibleValues().getFirst());
        defaultState = state(values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** The one state object for these values, so states compare by identity as in the game. */
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        // Each state is built on its first request, whereas Minecraft builds every combination up
        // front.
        return states.computeIfAbsent(Map.copyOf(values), key -> new BlockState(this, new LinkedHashMap<>(values)));
    }

    public boolean isAir() { return properties.air; }

    public boolean occludes() { return properties.occludes; }

    public boolean blockEntity() { return properties.blockEntity; }

    public VoxelShape shape() { return properties.shape; }

    public VoxelShape collision() { return properties.collision; }

    public int light() { return properties.light; }

    public FluidState fluid() { return properties.fluid; }

    public RenderShape render() { return properties.render; }
}
