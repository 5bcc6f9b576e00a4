// Stand-in for the game's render type: Minecraft is not served here.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
