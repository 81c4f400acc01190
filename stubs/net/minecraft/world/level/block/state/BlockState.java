/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one value for each of its properties. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return tag.contains(block); }

    public boolean isAir() { return block.isAir(); }

    public boolean canOcclude() { return block.occludes(); }

    public boolean hasBlockEntity() { return block.blockEntity(); }

    public FluidState getFluidState() { return block.fluid(); }

    public RenderShape getRenderShape() { return block.render(); }

    /** Blocks with a lit property give light only while lit. */
    public int getLightEmission() {
        return hasProperty(BlockStateProperties.LIT) && !getValue(BlockStateProperties.LIT) ? 0 : block.light();
    }

    public int getLightEmission(BlockAndTintGetter level, BlockPos pos) { return getLightEmission(); }

    /**
     * One shape per block whatever the state's values or position; Minecraft's shapes vary by
     * state, as with a slab's type.
     */
    public VoxelShape getShape(BlockAndTintGetter level, BlockPos pos) { return block.shape(); }

    public VoxelShape getCollisionShape(BlockAndTintGetter level, BlockPos pos) { return block.collision(); }

    public boolean isCollisionShapeFullBlock(BlockAndTintGetter level, BlockPos pos) {
        return Shapes.join(Shapes.block(), block.collision(), net.minecraft.world.phys.shapes.BooleanOp.ONLY_FIRST)
                .isEmpty();
    }

    public boolean isSolidRender(BlockAndTintGetter level, BlockPos pos) {
        return canOcclude() && isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Mixes the packed position its own way rather than through Minecraft's Mth.getSeed, so seeds
     * here don't match the game's.
     */
    public long getSeed(BlockPos pos) { return pos.asLong() * 0x9E3779B97F4A7C15L; }

    /**
     * Always zero; in Minecraft, flowers, tall grass and other offset blocks shift by an amount
     * derived from the position.
     */
    public Vec3 getOffset(BlockAndTintGetter level, BlockPos pos) { return Vec3.ZERO; }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property + " on " + this);
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property) || !property.getPossibleValues().contains(value))
            throw new IllegalArgumentException(property + "=" + value + " is not allowed on " + this);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.state(next);
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @Override
    public String toString() {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block) + (values.isEmpty() ? "" : values.toString());
    }
}
