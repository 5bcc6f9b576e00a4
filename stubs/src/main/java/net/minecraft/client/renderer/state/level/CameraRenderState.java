// Stand-in for the game's camera render state: Minecraft is not served here.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public final class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public boolean initialized;
}
