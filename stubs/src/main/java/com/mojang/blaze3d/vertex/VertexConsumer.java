// Stand-in for the game's vertex sink: Minecraft is not served here.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4fc;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);
}
