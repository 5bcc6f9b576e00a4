// Stand-in for the game's matrix stack: Minecraft is not served here. It holds one identity pose.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public final class PoseStack {
    private final Pose pose = new Pose(new Matrix4f());

    public Pose last() {
        return pose;
    }

    public record Pose(Matrix4f pose) {
    }
}
