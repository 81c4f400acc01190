/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A text field: text that passes the filter and fits the length is kept and reported. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int length) { maxLength = length; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setTextColor(int color) { textColor = color; }

    public int getTextColor() { return textColor; }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
}
