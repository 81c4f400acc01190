/*
 * Settings screen that copies every config control's current value into an insertion-ordered draft
 * map when it is built. init lays out the selected page's widgets from that draft, and runs again
 * on each tab switch through rebuildWidgets. Toggles store Booleans, integer fields store the raw
 * typed text, and sliders store doubles mapped into the control's min to max range. apply writes
 * the draft to the config only when every integer entry parses and is in range. The layout values
 * computed in init (left, right, top, rowHeight, tab position, compact) are then read by the two
 * render methods to draw labels, highlights and the status line.
 */
package dev.talritia.client.gui;

import dev.talritia.client.ClientEvents;
import dev.talritia.config.WinterEffectsConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tabbed settings screen. Edits are kept in a draft map and only written to the
 * config when applied; long explanations move to tooltips in compact mode.
 */
public final class WinterEffectsScreen extends Screen {
    /**
     * One laid-out control: its top y plus the label and help text that render draws beside the
     * widget and uses for hover hit-testing.
     */
    private record Row(int y, String label, String help, WinterEffectsConfig.Control control) {}

    private static final String[] PAGES = {
            "Snow", "Trees", "Weather", "Atmosphere", "Powder",
            "Details", "Height", "Sound", "Night", "Plants"
    };
    /**
     * Parallel to PAGES index by index; a short name replaces the full one when tabs are narrower
     * than 68 pixels.
     */
    private static final String[] SHORT_PAGES = {
            "Snow", "Trees", "Weather", "Air", "Powder",
            "Details", "Height", "Sound", "Night", "Plants"
    };

    private final Screen parent;
    /**
     * Keeps CONTROLS order so rows appear in declaration order; integer entries hold typed Strings
     * after editing, which is why values are validated by parsing.
     */
    private final Map<WinterEffectsConfig.Control, Object> draft = new LinkedHashMap<>();
    private final List<Row> rows = new ArrayList<>();
    private String page = "Snow";
    /**
     * Name of the last preset pressed, shown in the status line; any slider movement clears it.
     */
    private String chosen;
    private int left;
    private int right;
    private int top;
    private int rowHeight;
    /**
     * tabX and tabY mark the bottom-left of the active tab, where the underline is drawn.
     */
    private int tabX;
    private int tabY;
    private int tabWidth;
    private boolean compact;
    private Button applyButton;

    public WinterEffectsScreen(Screen parent) {
        super(Component.literal("Snow & Ambience"));
        this.parent = parent;
        WinterEffectsConfig.CONTROLS.forEach(control -> draft.put(control, control.value().get()));
    }

    @Override
    protected void init() {
        rows.clear();
        // Panel width is capped at 620 with 12 pixels of margin per side; e.g. a 500 wide screen
        // gives width 476, left 12, right 488, tabs wrapped into two rows of five, and tabWidth
        // (476 - 12) / 5 = 92.
        int width = Math.min(620, this.width - 24);
        left = (this.width - width) / 2;
        right = left + width;
        boolean wrapped = width < 574;
        compact = height < 335 || width < 415;
        int perRow = wrapped ? 5 : PAGES.length;
        int tabsY = height < 290 ? 30 : 43;
        int gap = 3;
        top = tabsY + (wrapped ? 46 : 23) + 9;
        // Fits six rows between the controls' top and the bottom button bar; e.g. height 300 with
        // wrapped tabs gives top 43 + 46 + 9 = 98 and rowHeight (300 - 98 - 34) / 6 = 28, which
        // forces compact mode below.
        rowHeight = Math.min(38, (height - top - 34) / 6);
        compact |= rowHeight < 32;
        tabWidth = (width - gap * (perRow - 1)) / perRow;

        for (int i = 0; i < PAGES.length; i++) {
            String name = PAGES[i];
            int x = left + (i % perRow) * (tabWidth + gap);
            int y = tabsY + (i / perRow) * 23;
            var button = Button.builder(Component.literal(tabWidth < 68 ? SHORT_PAGES[i] : name), press -> {
                page = name;
                rebuildWidgets();
            }).bounds(x, y, tabWidth, 20).build();
            // The current page's tab is disabled and its position is recorded so the underline
            // mark sits under it.
            button.active = !name.equals(page);
            if (!button.active) {
                tabX = x;
                tabY = y + 20;
            }
            addRenderableWidget(button);
        }

        int rowY = top;
        int controlWidth = width < 360 ? 108 : 138;
        int controlX = right - controlWidth;
        // Only controls of the current page get rows; rowY advances by rowHeight per shown control
        // and ends below the last row.
        for (var control : draft.keySet()) {
            if (!control.page().equals(page)) {
                continue;
            }
            String help = control.help()
                    + (control.integer() ? " (" + (int) control.min() + " to " + (int) control.max() + ")" : "");
            rows.add(new Row(rowY, control.label(), help, control));
            AbstractWidget widget;
            if (control.toggle()) {
                widget = Button.builder(Component.literal((Boolean) draft.get(control) ? "On" : "Off"), press -> {
                            boolean on = !(Boolean) draft.get(control);
                            draft.put(control, on);
                            press.setMessage(Component.literal(on ? "On" : "Off"));
                        }).bounds(controlX, rowY, controlWidth, 20)
                        .build();
            } else if (control.integer()) {
                var field = new EditBox(font, controlX, rowY, controlWidth, 20, Component.literal(control.label()));
                field.setMaxLength(5);
                // Allows an optional minus sign and up to four digits, so five characters at most,
                // matching the max length.
                field.setFilter(text -> text.matches("-?\\d{0,4}"));
                field.setValue(String.valueOf(draft.get(control)));
                // Red text marks an out-of-range or unparsable value, including one carried over
                // in the draft from an earlier visit.
                field.setTextColor(validInteger(control, draft.get(control)) ? 0xFFFFFF : 0xFF7777);
                field.setResponder(text -> {
                    // The raw text is stored rather than a number, so an invalid entry survives
                    // tab switches and keeps Apply disabled.
                    draft.put(control, text);
                    field.setTextColor(validInteger(control, text) ? 0xFFFFFF : 0xFF7777);
                    // applyButton is only assigned near the end of init, so the responder must
                    // tolerate it being null.
                    if (applyButton != null) {
                        applyButton.active = invalid() == null;
                    }
                });
                widget = field;
            } else {
                // Converts the stored value to a 0..1 slider position; e.g. value 0.5 with range 0
                // to 2 gives 0.25.
                double initial = ((Number) draft.get(control)).doubleValue();
                widget = new AbstractSliderButton(controlX, rowY, controlWidth, 20, Component.empty(),
                        (initial - control.min()) / (control.max() - control.min())) {
                    {
                        updateMessage();
                    }

                    @Override
                    protected void updateMessage() {
                        double current = control.min() + value * (control.max() - control.min());
                        // Shows the mapped value as a percentage, e.g. 0.42 displays "42%".
                        setMessage(Component.literal(Math.round(current * 100) + "%"));
                    }

                    @Override
                    protected void applyValue() {
                        draft.put(control, control.min() + value * (control.max() - control.min()));
                        // A manual slider change no longer matches a preset, so the preset status
                        // is dropped.
                        chosen = null;
                    }
                };
            }
            widget.setTooltip(Tooltip.create(Component.literal(control.label() + "\n" + help)));
            widget.setTooltipDelay(Duration.ofMillis(550));
            addRenderableWidget(widget);
            rowY += rowHeight;
        }

        // Preset buttons exist only on the Snow page and sit in one row of three equal widths just
        // below the last control.
        if (page.equals("Snow")) {
            int choiceWidth = (width - gap * 2) / 3;
            int index = 0;
            for (String preset : List.of("Still", "Balanced", "Windswept")) {
                var button = Button.builder(Component.literal(preset), press -> preset(preset))
                        .bounds(left + index++ * (choiceWidth + gap), rowY, choiceWidth, 20).build();
                button.setTooltip(Tooltip.create(Component.literal(
                        "Change only snowfall amount, wind strength, haze and blizzard intensity. Apply to save.")));
                addRenderableWidget(button);
            }
        }

        int y = height - 28;
        addRenderableWidget(Button.builder(Component.literal("Reset Page"), press -> {
            // Restores defaults for the current page's controls only; other pages' drafts are
            // untouched.
            draft.keySet().stream().filter(control -> control.page().equals(page))
                    .forEach(control -> draft.put(control, control.value().getDefault()));
            // The preset status is cleared only when resetting these two pages; resetting another
            // page keeps it.
            if (page.equals("Atmosphere") || page.equals("Weather")) {
                chosen = null;
            }
            rebuildWidgets();
        }).bounds(this.width / 2 - 151, y, 96, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), press -> onClose())
                .bounds(this.width / 2 - 48, y, 96, 20).build());
        applyButton = Button.builder(Component.literal("Apply & Back"), press -> apply())
                .bounds(this.width / 2 + 55, y, 96, 20).build();
        // Starts disabled when any draft entry, on any page, already holds an invalid integer.
        applyButton.active = invalid() == null;
        addRenderableWidget(applyButton);
    }

    private void preset(String name) {
        chosen = name;
        // Five values in the order of the path names matched below; any name other than Still or
        // Windswept gets the Balanced values.
        double[] values = switch (name) {
            case "Still" -> new double[] {0.04, 0.18, 0.12, 0.25, 0.26};
            case "Windswept" -> new double[] {0.39, 0.84, 0.28, 1.00, 0.70};
            default -> new double[] {0.18, 0.55, 0.16, 1.00, 0.42};
        };
        // Controls are matched by the last segment of their config path; every other control keeps
        // its draft value.
        draft.replaceAll((control, old) -> switch (control.value().getPath().getLast()) {
            case "gentleSnowAmount" -> values[0];
            case "windStrength" -> values[1];
            case "hazeStrength" -> values[2];
            case "stormIntensity" -> values[3];
            case "distanceHaze" -> values[4];
            default -> old;
        });
    }

    /**
     * Returns the first invalid integer control in draft order, or null when all are valid; drives
     * the status line and the Apply button.
     */
    private WinterEffectsConfig.Control invalid() {
        for (var entry : draft.entrySet()) {
            if (entry.getKey().integer() && !validInteger(entry.getKey(), entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean validInteger(WinterEffectsConfig.Control control, Object value) {
        try {
            // String.valueOf accepts both a stored Integer and typed text; empty text or a lone
            // minus sign fails to parse and counts as invalid. The range check is inclusive at
            // both ends.
            int number = Integer.parseInt(String.valueOf(value));
            return number >= control.min() && number <= control.max();
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void apply() {
        if (invalid() != null) {
            return;
        }
        // Integer drafts are parsed back to Integer before setting; the raw ConfigValue cast
        // allows the mixed value types.
        draft.forEach((control, value) -> ((ModConfigSpec.ConfigValue) control.value())
                .set(control.integer() ? Integer.valueOf(String.valueOf(value)) : value));
        // Saves the spec to disk first, then refreshes rendering so the new values are used, then
        // leaves the screen.
        WinterEffectsConfig.SPEC.save();
        ClientEvents.refreshRendering();
        onClose();
    }

    @Override
    public void onClose() {
        // Returns to the parent without writing the draft, so Cancel discards all edits.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        WinterPanel.background(graphics, left, right, top - 6, this.height - 33);
        WinterPanel.mark(graphics, tabX, tabY, tabWidth);
        for (var row : rows) {
            int y = row.y();
            // The hover band starts one pixel above the row and covers its full height, with a
            // translucent fill slightly wider than the panel.
            if (mouseX >= left - 4 && mouseX <= right && mouseY >= y - 1 && mouseY < y + rowHeight - 1) {
                graphics.fill(left - 4, y - 1, right + 4, y + rowHeight - 1, 0x223F93BA);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        var invalid = invalid();
        // Priority: an invalid integer's page, label and range, then the selected preset, then the
        // default hint.
        String status = invalid != null
                ? invalid.page() + " / " + invalid.label() + "   (" + (int) invalid.min()
                        + " to " + (int) invalid.max() + ")"
                : chosen != null
                        ? chosen + " selected. Apply to save."
                        : "Changes take effect when you apply.";
        int titleY = height < 290 ? 4 : 12;
        graphics.drawCenteredString(font, title, width / 2, titleY, 0xFFFFFFFF);
        graphics.drawCenteredString(font, status, width / 2, titleY + 13,
                invalid != null ? 0xFFFFAFA6 : 0xFFBED9E8);

        Row hovered = null;
        for (var row : rows) {
            int y = row.y();
            if (mouseX >= left - 4 && mouseX <= right && mouseY >= y - 1 && mouseY < y + rowHeight - 1) {
                hovered = row;
            }
            // A small accent bar left of the row marks toggles that are on.
            if (row.control() != null && row.control().toggle() && Boolean.TRUE.equals(draft.get(row.control()))) {
                graphics.fill(left - 5, y + 4, left - 3, y + 16, 0xFF83D6FA);
            }
            // Reserves 147 pixels on the right for the control column, which is at most 138 wide.
            int labelWidth = right - left - (row.control() == null ? 0 : 147);
            graphics.drawString(font, WinterPanel.fit(font, row.label(), labelWidth), left,
                    y + (compact ? 6 : 2), 0xFFFFFFFF, false);
            if (!compact) {
                graphics.drawString(font, WinterPanel.fit(font, row.help(), labelWidth), left,
                        y + 15, 0xFFB6CFDF, false);
            }
        }
        // Shows the full help as a tooltip only when the mouse is left of the control column and
        // the help is hidden (compact) or too wide to fit its line.
        if (hovered != null && mouseX < right - 146
                && (compact || font.width(hovered.help()) > right - left - 147)) {
            graphics.renderTooltip(font, font.split(Component.literal(hovered.help()),
                    Math.min(250, width - 35)), mouseX, mouseY);
        }
    }
}
