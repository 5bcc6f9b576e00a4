// Stand-in for the game's GUI: Minecraft is not served here. The window is 427x240 GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        minecraft.screen = screen;
        if (screen != null) screen.init(minecraft, 427, 240);
    }
}
