/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
