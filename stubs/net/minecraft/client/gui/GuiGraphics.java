/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Takes draw calls and keeps the text that was drawn and the number of filled rectangles. */
public class GuiGraphics {
    public final List<String> text = new ArrayList<>();
    public int fills;

    public void fill(int x1, int y1, int x2, int y2, int color) { fills++; }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) { fills++; }

    public int drawString(Font font, String value, int x, int y, int color, boolean shadow) {
        text.add(value);
        return x + font.width(value);
    }

    public void drawCenteredString(Font font, String value, int x, int y, int color) {
        drawString(font, value, x - font.width(value) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component value, int x, int y, int color) {
        drawCenteredString(font, value.getString(), x, y, color);
    }

    public void renderTooltip(Font font, List<String> lines, int x, int y) { text.addAll(lines); }
}
