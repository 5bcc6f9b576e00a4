// Stand-in for the game's level render state: Minecraft is not served here.
package net.minecraft.client.renderer.state.level;

public final class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
