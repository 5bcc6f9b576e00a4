// Stand-in for the game's font: Minecraft is not served here. Text is printed, not drawn.
package net.minecraft.client.gui;

public final class Font {
}
