/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider whose value runs from 0 to 1 across its width. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        value = Math.clamp((mouseX - (x + 4)) / (width - 8), 0.0, 1.0);
        applyValue();
        updateMessage();
    }
}
