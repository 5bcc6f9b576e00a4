// Stand-in for the game's submit collector: Minecraft is not served here. Instead of drawing, it runs
// each geometry callback at once and records every vertex, through the pose, with its colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

public final class SubmitNodeCollector {
    public final List<Vertex> vertices = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
                vertices.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f()), 0));
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                Vertex last = vertices.removeLast();
                vertices.add(new Vertex(last.position(), alpha << 24 | red << 16 | green << 8 | blue));
                return this;
            }
        });
    }

    /** A camera-relative position and an ARGB colour. */
    public record Vertex(Vector3f position, int color) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
