/*
 * The mod list's settings screen for the main winter config. Like WinterEffectsScreen it copies
 * every option's current value into an insertion-ordered draft when it is built, lays out the
 * selected page's widgets from that draft in init, and writes the draft back only on Apply, and
 * only when every entry passes its option's own checks. Text entries (numbers, dates, ranges,
 * lists) are kept as typed, so an invalid entry survives page switches and keeps Apply disabled.
 * The effects screen opens from here with this screen as its parent.
 */
package dev.talritia.client.gui;

import dev.talritia.client.ClientEvents;
import dev.talritia.config.WinterConfig;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Paged winter settings, edited as a draft; invalid entries are shown in red and block Apply.
 */
public final class WinterSettingsScreen extends Screen {
    /** How an option is edited: a switch, the X/Z axis, a number or text field, a list, or a slider. */
    private enum Kind { TOGGLE, AXIS, INTEGER, TEXT, LIST, RANGES, SLIDER }

    /**
     * min and max are read only by SLIDER rows, which map the slider's 0..1 position onto that
     * span; other kinds are checked by the config spec in valid().
     */
    private record Option(String page, String label, ModConfigSpec.ConfigValue<?> value, Kind kind, double min,
                          double max) {}

    /**
     * Tab order; each name must equal the page strings in OPTIONS, since init and render match
     * them with equals.
     */
    private static final String[] PAGES = {"Zones", "Season", "Plants", "Colors"};
    /**
     * Order here sets each page's row order, the order apply() writes values and which invalid
     * entry is reported first; Plants and Colors have seven rows, the most any page has.
     */
    private static final List<Option> OPTIONS = List.of(
            new Option("Zones", "Winter", WinterConfig.ENABLED, Kind.TOGGLE, 0, 1),
            new Option("Zones", "Zone Axis", WinterConfig.AXIS, Kind.AXIS, 0, 1),
            new Option("Zones", "Ranges (min,max,fade; ...)", WinterConfig.RANGES, Kind.RANGES, 0, 0),
            new Option("Zones", "Patch Size", WinterConfig.PATCH_SIZE, Kind.INTEGER, 1, 256),
            new Option("Season", "Calendar Timing", WinterConfig.CALENDAR_TIMING, Kind.TOGGLE, 0, 1),
            new Option("Season", "Winter Start (MM-dd)", WinterConfig.WINTER_START, Kind.TEXT, 0, 0),
            new Option("Season", "Winter End (MM-dd)", WinterConfig.WINTER_END, Kind.TEXT, 0, 0),
            new Option("Season", "Blend Days", WinterConfig.BLEND_DAYS, Kind.INTEGER, 0, 90),
            new Option("Season", "Variation Days", WinterConfig.VARIATION_DAYS, Kind.INTEGER, 0, 30),
            new Option("Season", "Species Offsets (key=days)", WinterConfig.SPECIES_OFFSETS, Kind.LIST, 0, 0),
            new Option("Plants", "Winterized Tropics", WinterConfig.WINTERIZED_TROPICS, Kind.TOGGLE, 0, 1),
            new Option("Plants", "Tint Untinted Models", WinterConfig.FORCE_TINT, Kind.TOGGLE, 0, 1),
            new Option("Plants", "Tropical Biomes", WinterConfig.TROPICAL_BIOMES, Kind.LIST, 0, 0),
            new Option("Plants", "Tropical Plants", WinterConfig.TROPICAL_KEYWORDS, Kind.LIST, 0, 0),
            new Option("Plants", "Evergreens", WinterConfig.EVERGREEN_KEYWORDS, Kind.LIST, 0, 0),
            new Option("Plants", "Always Foliage (ids)", WinterConfig.FORCE_INCLUDE, Kind.LIST, 0, 0),
            new Option("Plants", "Never Vegetation (ids)", WinterConfig.FORCE_EXCLUDE, Kind.LIST, 0, 0),
            new Option("Colors", "Grass & Reeds", WinterConfig.GRASS, Kind.SLIDER, 0, 1),
            new Option("Colors", "Leaves", WinterConfig.LEAVES, Kind.SLIDER, 0, 1),
            new Option("Colors", "Evergreens", WinterConfig.EVERGREENS, Kind.SLIDER, 0, 1),
            new Option("Colors", "Vines & Shrubs", WinterConfig.VINES_AND_SHRUBS, Kind.SLIDER, 0, 1),
            new Option("Colors", "Saplings", WinterConfig.SAPLINGS, Kind.SLIDER, 0, 1),
            new Option("Colors", "Vibrancy", WinterConfig.VIBRANCY, Kind.SLIDER, 0, 2),
            new Option("Colors", "Brightness", WinterConfig.BRIGHTNESS, Kind.SLIDER, 0, 2));

    private final Screen parent;
    /** Toggles hold Booleans, the axis a String, sliders Doubles and every text field its raw text. */
    private final Map<Option, Object> draft = new LinkedHashMap<>();
    /**
     * Top y of each visible row; init refills it and render reads it by index, so both must skip
     * the same options.
     */
    private final List<Integer> rows = new ArrayList<>();
    private String page = "Zones";
    private int left;
    private int right;
    private int top;
    /**
     * Selected tab's left x and bottom edge, where renderBackground draws its marker.
     */
    private int tabX;
    private int tabY;
    private int tabWidth;
    private Button applyButton;

    /**
     * Fills the draft once, so edits survive every later init, including a return from the effects
     * screen.
     */
    public WinterSettingsScreen(Screen parent) {
        super(Component.literal("Winter Settings"));
        this.parent = parent;
        for (Option option : OPTIONS) {
            Object value = option.value().get();
            draft.put(option, switch (option.kind()) {
                case INTEGER -> String.valueOf(value);
                case LIST -> String.join(", ", (List<String>) value);
                // Ranges are joined with semicolons because each contains commas: ["-500,500,64",
                // "0,40,8"] becomes "-500,500,64; 0,40,8".
                case RANGES -> String.join("; ", (List<String>) value);
                default -> value;
            });
        }
    }

    @Override
    protected void init() {
        // Without this the labels in render would read positions from an earlier layout.
        rows.clear();
        // At most 620 wide, else the screen less 12 a side; a 400-wide screen gives width 376,
        // left 12, right 388.
        int width = Math.min(620, this.width - 24);
        left = (this.width - width) / 2;
        right = left + width;
        int gap = 3;
        int tabsY = height < 290 ? 30 : 43;
        top = tabsY + 32;
        // Fits seven rows between the first row and 34 above the bottom, at most 30 apart; height
        // 240 gives top 62 and (240 - 62 - 34) / 7 = 20.
        int rowHeight = Math.min(30, (height - top - 34) / 7);
        // Four tabs and three 3-pixel gaps; width 620 gives (620 - 9) / 4 = 152, the remainder
        // left unused.
        tabWidth = (width - gap * (PAGES.length - 1)) / PAGES.length;
        for (int i = 0; i < PAGES.length; i++) {
            String name = PAGES[i];
            int x = left + i * (tabWidth + gap);
            // Switching page rebuilds the widgets; the draft keeps every typed entry, valid or
            // not.
            var button = Button.builder(Component.literal(name), press -> {
                page = name;
                rebuildWidgets();
            }).bounds(x, tabsY, tabWidth, 20).build();
            // The current page's tab is disabled and its position kept for the marker.
            button.active = !name.equals(page);
            if (!button.active) {
                tabX = x;
                tabY = tabsY + 20;
            }
            addRenderableWidget(button);
        }

        int y = top;
        int controlWidth = width < 360 ? 108 : 180;
        int controlX = right - controlWidth;
        for (Option option : OPTIONS) {
            if (!option.page().equals(page)) continue;
            rows.add(y);
            AbstractWidget widget = switch (option.kind()) {
                case TOGGLE, AXIS -> Button.builder(Component.literal(text(option)), press -> {
                    // The axis becomes Z only from X, in either case, and anything else becomes X;
                    // a toggle negates its Boolean.
                    draft.put(option, option.kind() == Kind.AXIS ? "X".equalsIgnoreCase((String) draft.get(option))
                            ? "Z" : "X" : !(Boolean) draft.get(option));
                    press.setMessage(Component.literal(text(option)));
                }).bounds(controlX, y, controlWidth, 20).build();
                // Starts at the draft value scaled into 0..1, e.g. Vibrancy 1.0 on 0..2 gives 0.5.
                case SLIDER -> new AbstractSliderButton(controlX, y, controlWidth, 20, Component.empty(),
                        ((Double) draft.get(option) - option.min()) / (option.max() - option.min())) {
                    {
                        // The superclass gets an empty message, so the real label is set here
                        // before the first draw.
                        updateMessage();
                    }

                    @Override
                    protected void updateMessage() {
                        // Slider 0.5 on Vibrancy's 0..2 maps to 1.0 and shows as 100%.
                        setMessage(Component.literal(option.label() + ": "
                                + Math.round((option.min() + value * (option.max() - option.min())) * 100) + "%"));
                    }

                    @Override
                    protected void applyValue() {
                        // The stored double stays within min..max, which matches each slider
                        // option's spec range.
                        draft.put(option, option.min() + value * (option.max() - option.min()));
                    }
                };
                default -> {
                    var field = new EditBox(font, controlX, y, controlWidth, 20, Component.literal(option.label()));
                    // Longer input is refused: five characters for integers, 512 otherwise.
                    field.setMaxLength(option.kind() == Kind.INTEGER ? 5 : 512);
                    // Filled before the responder is attached, so this does not write back to the
                    // draft.
                    field.setValue((String) draft.get(option));
                    field.setTextColor(valid(option) ? 0xFFFFFF : 0xFF7777);
                    // Each edit stores the raw text, recolours the box and rechecks every option,
                    // since an entry on another page may still be invalid.
                    field.setResponder(text -> {
                        draft.put(option, text);
                        field.setTextColor(valid(option) ? 0xFFFFFF : 0xFF7777);
                        if (applyButton != null) applyButton.active = invalid() == null;
                    });
                    yield field;
                }
            };
            widget.setTooltip(Tooltip.create(Component.literal(option.label())));
            addRenderableWidget(widget);
            y += rowHeight;
        }

        // Three 96-wide buttons 7 apart, spanning width/2 - 151 to width/2 + 151.
        int buttonsY = height - 28;
        // Passing this screen as parent brings the user back here with the draft intact.
        addRenderableWidget(Button.builder(Component.literal("Snow & Ambience..."),
                press -> Minecraft.getInstance().setScreen(new WinterEffectsScreen(this)))
                .bounds(this.width / 2 - 151, buttonsY, 96, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), press -> onClose())
                .bounds(this.width / 2 - 48, buttonsY, 96, 20).build());
        applyButton = Button.builder(Component.literal("Apply & Back"), press -> apply())
                .bounds(this.width / 2 + 55, buttonsY, 96, 20).build();
        applyButton.active = invalid() == null;
        addRenderableWidget(applyButton);
    }

    private String text(Option option) {
        Object value = draft.get(option);
        return option.label() + ": " + (value instanceof Boolean on ? on ? "On" : "Off" : value);
    }

    /** The draft entry as the value the config stores; a number that does not parse throws. */
    private static Object typed(Option option, Object entry) {
        return switch (option.kind()) {
            // Spaces around the number are allowed; empty or non-numeric text throws, which
            // valid() turns into false.
            case INTEGER -> Integer.valueOf(((String) entry).trim());
            case LIST -> split((String) entry, ",");
            case RANGES -> split((String) entry, ";");
            default -> entry;
        };
    }

    /**
     * Both separators are plain characters in a regex; parts are trimmed and blanks dropped, so
     * "a, ,b," gives [a, b] and blank text an empty list.
     */
    private static List<String> split(String text, String separator) {
        return Arrays.stream(text.split(separator)).map(String::trim).filter(part -> !part.isEmpty()).toList();
    }

    /** An entry is valid when it converts and the option's own checks accept it. */
    private boolean valid(Option option) {
        try {
            // The spec also applies its range and element checks, so "300" for Patch Size parses
            // but fails the 1..256 range.
            return option.value().getSpec().test(typed(option, draft.get(option)));
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * First failing option in OPTIONS order from any page, or null; it drives the Apply button and
     * the status line.
     */
    private Option invalid() {
        for (Option option : OPTIONS) {
            if (!valid(option)) return option;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void apply() {
        // Checked again so nothing is written unless every entry passes.
        if (invalid() != null) return;
        // Writes every option, changed or not; the raw cast lets typed() supply the value for a
        // wildcard-typed config value.
        draft.forEach((option, entry) -> ((ModConfigSpec.ConfigValue) option.value()).set(typed(option, entry)));
        WinterConfig.SPEC.save();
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
        // The panel runs from just above the first row to above the bottom buttons.
        WinterPanel.background(graphics, left, right, top - 6, this.height - 33);
        WinterPanel.mark(graphics, tabX, tabY, tabWidth);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        Option invalid = invalid();
        // The page is named too, since the invalid entry may be on a page not shown.
        String status = invalid != null ? invalid.page() + " / " + invalid.label() + " is not valid"
                : "Changes take effect when you apply.";
        // Title at 4 on short screens, 12 otherwise, with the status 13 below.
        int titleY = height < 290 ? 4 : 12;
        graphics.drawCenteredString(font, title, width / 2, titleY, 0xFFFFFFFF);
        graphics.drawCenteredString(font, status, width / 2, titleY + 13, invalid != null ? 0xFFFFAFA6 : 0xFFBED9E8);
        // Uses init's page filter, so the i-th visible option matches rows.get(i).
        int i = 0;
        for (Option option : OPTIONS) {
            if (!option.page().equals(page)) continue;
            // Cut to the panel width less 190, room for a 180 control and a gap; +6 lowers the
            // text toward the middle of the 20-high control.
            graphics.drawString(font, WinterPanel.fit(font, option.label(), right - left - 190), left, rows.get(i++) + 6,
                    0xFFFFFFFF, false);
        }
    }
}
