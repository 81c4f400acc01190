/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui.components;

import java.time.Duration;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle with a message that can be clicked while active. */
public abstract class AbstractWidget {
    public boolean active = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public void setTooltipDelay(Duration delay) {
    }

    public void render(GuiGraphics graphics, Font font) {
        graphics.fill(x, y, x + width, y + height, active ? 0xFF404040 : 0xFF202020);
        graphics.drawString(font, message.getString(), x + 4, y + 6, 0xFFFFFFFF, true);
    }

    /** A click at a point inside the widget, as the mouse gives it. */
    public void onClick(double mouseX, double mouseY) {
    }
}
