package dev.talritia.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WinterSettingsScreen extends Screen {
    private final Screen parent;

    public WinterSettingsScreen(Screen parent) {
        super(Component.literal("Winter"));
        this.parent = parent;
    }
}
