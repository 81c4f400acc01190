/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }

    public static Component empty() { return new Component(""); }

    public String getString() { return text; }

    @Override
    public String toString() { return text; }
}
