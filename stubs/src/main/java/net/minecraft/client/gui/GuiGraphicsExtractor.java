// Stand-in for the game's GUI drawing: Minecraft is not served here. It prints the text it is
// given and draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        System.out.println(text.getString());
    }
}
