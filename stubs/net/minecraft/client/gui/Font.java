/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Every character six pixels wide. */
public class Font {
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.clamp(width / 6, 0, text.length())); }

    public List<String> split(Component text, int width) {
        List<String> lines = new ArrayList<>();
        String rest = text.getString();
        int chars = Math.max(1, width / 6);
        while (rest.length() > chars) {
            lines.add(rest.substring(0, chars));
            rest = rest.substring(chars);
        }
        lines.add(rest);
        return lines;
    }
}
