/*
 * Static drawing helpers for the settings panel: a gradient backdrop with a bright top edge and a
 * dimmer bottom edge, both extending seven pixels past the content bounds, a two-pixel underline
 * for the active tab, and width-based text truncation.
 */
package dev.talritia.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Shared panel and tab drawing helpers. */
final class WinterPanel {
    private WinterPanel() {
    }

    static void background(GuiGraphics graphics, int left, int right, int top, int bottom) {
        graphics.fillGradient(left - 7, top, right + 7, bottom, 0xE0162939, 0xDE0C1824);
        graphics.fill(left - 7, top, right + 7, top + 1, 0xFF9AC2D2);
        graphics.fill(left - 7, bottom - 1, right + 7, bottom, 0x80558BA4);
    }

    static void mark(GuiGraphics graphics, int x, int y, int width) {
        graphics.fill(x, y, x + width, y + 2, 0xFFA5E2FB);
    }

    static String fit(Font font, String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        // Reserves room for the ellipsis before cutting, so the result including "..." stays
        // within width.
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }
}
