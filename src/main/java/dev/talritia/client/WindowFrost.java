/*
 * Builds frost overlay quads for glass blocks and panes. frame records which of the six neighbours
 * interrupt the run of matching glass. mask folds the four edges that lie in a face's plane into a
 * 4-bit cell index. project copies a vertical model quad, nudges it just off the face and remaps
 * its UVs onto that cell of a 4x4 frost sprite. Key bundles the inputs that project reads.
 */
package dev.talritia.client;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Frost overlay quads for glass. Each flat face of a glass model is
 * re-projected onto one cell of a 4x4 frost sprite, the cell chosen by
 * which sides of the block border something other than matching glass.
 */
final class WindowFrost {
    /** A model quad together with its frost variant, frame mask and whether
     * a back face is added. */
    record Key(BakedQuad quad, int variant, int mask, boolean reverse) {}

    private WindowFrost() {}

    /** Bit per face direction whose neighbor is not glass, or is glass of
     * the other family (iron bars versus the rest). */
    static int frame(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // Iron bars and all other glass count as separate families, so where they meet, each side
        // marks a frame edge.
        boolean ironSide = state.getBlock() instanceof IronBarsBlock;
        int mask = 0;
        // Bits follow Direction.ordinal: DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5. Air above
        // and matching glass on every other side gives a mask of 2.
        for (Direction face : Direction.values()) {
            BlockState neighbor = level.getBlockState(pos.relative(face));
            if (!WinterSurfaces.glass(neighbor)
                    || neighbor.getBlock() instanceof IronBarsBlock != ironSide) mask |= 1 << face.ordinal();
        }
        return mask;
    }

    /** Packs the frame bits lying in the face's plane: bits 0-1 are the two
     * horizontal sides (WEST/EAST for faces on the Z axis, NORTH/SOUTH
     * otherwise), bit 2 is up and bit 3 is down. */
    static int mask(int frame, Direction face) {
        // Example: a frame with WEST and UP set, for a NORTH face, yields 1 | 1<<2 = 5, which
        // project reads as cell column 1, row 1.
        boolean sideways = face.getAxis() == Direction.Axis.Z;
        return bit(frame, sideways ? Direction.WEST : Direction.NORTH)
                | bit(frame, sideways ? Direction.EAST : Direction.SOUTH) << 1
                | bit(frame, Direction.UP) << 2
                | bit(frame, Direction.DOWN) << 3;
    }

    private static int bit(int frame, Direction direction) {
        // >>> binds tighter than &, so this reads (frame >>> ordinal) & 1.
        return frame >>> direction.ordinal() & 1;
    }

    /** Re-projects one flat model quad onto its cell of the frost sprite,
     * pushed slightly off the face. Returns nothing for quads that are not
     * flat or have no width; adds a reversed back quad when asked. */
    static List<BakedQuad> project(Key key, TextureAtlasSprite sprite) {
        BakedQuad quad = key.quad();
        Direction face = quad.getDirection();
        // The array is cloned so the source model quad's vertex data stays unchanged.
        int[] v = quad.getVertices().clone();
        int stride = v.length / 4;
        boolean sideways = face.getAxis() == Direction.Axis.Z;
        // word indexes the in-plane horizontal coordinate: x for faces on the Z axis, z otherwise.
        // 2 − word is the depth coordinate, which must be the same for every corner.
        int word = sideways ? 0 : 2;
        // The first corner's depth sets the plane that every other corner must match within 1e-4.
        float plane = Float.intBitsToFloat(v[2 - word]);
        float lo = 1, hi = 0;
        // cellU, from the two side bits, and cellV, from the up and down bits, each range over
        // 0..3.
        int cellU = key.mask() & 3, cellV = key.mask() >>> 2;
        for (int corner = 0; corner < v.length; corner += stride) {
            float u = Float.intBitsToFloat(v[corner + word]);
            // Flip height into texture v.
            float t = 1 - Float.intBitsToFloat(v[corner + 1]);
            // A slanted quad returns an empty list before anything is built.
            if (Math.abs(Float.intBitsToFloat(v[corner + 2 - word]) - plane) > 1.0e-4f) return List.of();
            lo = Math.min(lo, u);
            hi = Math.max(hi, u);
            // Push the quad slightly off the face to avoid z-fighting.
            v[corner + 2 - word] = Float.floatToRawIntBits(plane
                    + 0.0015f * (face.getStepX() + face.getStepZ()));
            // White vertex color.
            v[corner + 3] = -1;
            // Each cell spans a quarter of the sprite. Clamping to [0.001, 0.999] keeps samples
            // inside the cell; for example, cellU 1 with u 0.5 maps to 0.375 of the sprite.
            v[corner + 4] = Float.floatToRawIntBits(sprite.getU((cellU + Math.clamp(u, 0.001f, 0.999f)) * 0.25f));
            v[corner + 5] = Float.floatToRawIntBits(sprite.getV((cellV + Math.clamp(t, 0.001f, 0.999f)) * 0.25f));
        }
        // A quad whose corners share a single u is seen edge-on, has no width and yields nothing.
        if (hi - lo < 1.0e-3f) return List.of();
        // Tint index −1 leaves the overlay untinted.
        BakedQuad front = new BakedQuad(v, -1, face, sprite, quad.isShade(), false);
        if (!key.reverse()) return List.of(front);
        // Back quad: vertices in reverse order, normal flipped against the face.
        int[] back = new int[v.length];
        for (int corner = 0; corner < 4; corner++) {
            // Corner i of the back quad takes corner 3 − i of the front, which reverses the
            // winding.
            int src = corner * stride, dst = (3 - corner) * stride;
            System.arraycopy(v, dst, back, src, stride);
            // The eighth int of each vertex holds the packed normal bytes x, y and z plus a spare
            // high byte. The spare byte is kept, y becomes 0, and x and z become −127 times the
            // face step, so the normal points against the face.
            back[src + 7] = back[src + 7] & ~0x00FFFFFF
                    | (-127 * face.getStepX() & 0xFF)
                    | (-127 * face.getStepZ() & 0xFF) << 16;
        }
        return List.of(front, new BakedQuad(back, -1, face.getOpposite(), sprite, quad.isShade(), false));
    }
}
