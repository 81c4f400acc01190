/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package com.mojang.serialization;

/** Only the unit codec, which always decodes to one fixed value. */
public record MapCodec<A>(A value) {
    public static <A> MapCodec<A> unit(A value) { return new MapCodec<>(value); }
}
