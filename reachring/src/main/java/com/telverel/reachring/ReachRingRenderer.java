/*
 * Draws reach guides in the world for the local player each frame: up to three flat rings around
 * the feet, two upright rings centred on the eye, and an outline around a targeted entity. render
 * interpolates the player's feet and eye positions and reads the camera position. It converts them
 * to camera-relative coordinates and submits a single debug-quad geometry callback that draws
 * whichever shapes the config enables. Every shape becomes quads of four vertices passed through
 * addVertex. The thin lines are camera-facing strips built by addSingleBillboardSegment. Settings
 * come from the shared ReachRingConfig instance, which is sanitised before any field is read.
 */
package com.telverel.reachring;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class ReachRingRenderer {
    /**
     * Only static methods are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private ReachRingRenderer() {
    }

    /**
     * Picks which pair of axes drawBillboardRing sweeps the circle through; the remaining axis
     * stays fixed at the centre coordinate.
     */
    private enum RingPlane {
        HORIZONTAL_XZ,
        VERTICAL_XY,
        VERTICAL_ZY
    }

    /**
     * Entry point for one frame of level rendering; it bails out silently while there is no player
     * or level, while the game is paused, or before the camera state is initialised, because
     * positions read later would be missing or meaningless.
     */
    public static void render(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        CameraRenderState cameraState = context.levelState().cameraRenderState;

        if (client == null
                || client.player == null
                || client.level == null
                || client.isPaused()
                || cameraState == null
                || !cameraState.initialized) {
            return;
        }

        ReachRingConfig config = ReachRingConfig.INSTANCE;
        // Runs every frame before any field is used, so edits made to the shared instance since
        // the last frame are normalised before they reach the drawing code.
        config.sanitize();

        LocalPlayer player = client.player;
        Vec3 cameraPos = cameraState.pos;
        // The partial tick is used to interpolate the player's position between game ticks, so the
        // rings follow the player smoothly instead of stepping once per tick.
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);

        Vec3 feet = player.getPosition(tickDelta);
        Vec3 eye = player.getEyePosition(tickDelta);

        // Each ring height is an offset from the feet taken from the config, so all three follow
        // the player when they jump or fall.
        double rawRingY = feet.y + config.rawRingHeightAboveFeet;
        double practicalRingY = feet.y + config.practicalRingHeightAboveFeet;
        double blockRingY = feet.y + config.blockRingHeightAboveFeet;

        // Vertices are emitted relative to the camera; for example, feet at x = 100.5 with the
        // camera at x = 100.3 give horizontalX = 0.2. Keeping the numbers small also avoids float
        // precision loss at large world coordinates.
        double horizontalX = feet.x - cameraPos.x;
        double horizontalRawY = rawRingY - cameraPos.y;
        double horizontalPracticalY = practicalRingY - cameraPos.y;
        double horizontalBlockY = blockRingY - cameraPos.y;
        double horizontalZ = feet.z - cameraPos.z;

        double eyeX = eye.x - cameraPos.x;
        double eyeY = eye.y - cameraPos.y;
        double eyeZ = eye.z - cameraPos.z;

        // The raw ring shows the full entity reach as a flat circle, while the practical ring
        // shows the horizontal cross-section of the reach sphere around the eye, taken at the
        // practical ring's height.
        double entityReach = player.entityInteractionRange();
        double practicalRadius = horizontalSliceRadius(entityReach, eye.y, practicalRingY);
        double blockReach = player.blockInteractionRange();

        // All shapes are emitted inside this one callback with the pose matrix it provides, so
        // every value it needs is computed above and captured.
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.debugQuads(), (pose, vertexConsumer) -> {
            Matrix4f matrix = pose.pose();

            if (config.showRawReachRing) {
                drawFlatHorizontalRing(matrix, vertexConsumer, horizontalX, horizontalRawY, horizontalZ, entityReach,
                        config.rawRingThickness, config.horizontalRingSegments,
                        ReachRingConfig.parseColor(config.rawRingColor, "#DD40D9FF"));
            }

            if (config.showPracticalHitRing) {
                // The practical ring is raised by one separation step and the block ring by two,
                // so rings set to the same height do not lie in one plane and fight for the same
                // pixels.
                drawFlatHorizontalRing(matrix, vertexConsumer, horizontalX, horizontalPracticalY + config.horizontalRingVerticalSeparation, horizontalZ, practicalRadius,
                        config.practicalRingThickness, config.horizontalRingSegments,
                        ReachRingConfig.parseColor(config.practicalRingColor, "#DD62FF58"));
            }

            if (config.showBlockReachRing) {
                drawFlatHorizontalRing(matrix, vertexConsumer, horizontalX, horizontalBlockY + (config.horizontalRingVerticalSeparation * 2.0D), horizontalZ, blockReach,
                        config.blockRingThickness, config.horizontalRingSegments,
                        ReachRingConfig.parseColor(config.blockRingColor, "#CCFFC44D"));
            }

            // The two upright rings are centred on the eye with the raw entity reach as radius.
            // They appear only when at least one entity-reach ring is also shown. One lies in the
            // x-y plane and the other in the z-y plane.
            if (config.showVerticalAxisRings && (config.showRawReachRing || config.showPracticalHitRing)) {
                drawBillboardRing(matrix, vertexConsumer, RingPlane.VERTICAL_XY, eyeX, eyeY, eyeZ, entityReach,
                        config.axisRingThickness, config.verticalRingSegments,
                        ReachRingConfig.parseColor(config.verticalXRingColor, "#CCFF4040"));
                drawBillboardRing(matrix, vertexConsumer, RingPlane.VERTICAL_ZY, eyeX, eyeY, eyeZ, entityReach,
                        config.axisRingThickness, config.verticalRingSegments,
                        ReachRingConfig.parseColor(config.verticalZRingColor, "#CC456CFF"));
            }

            // The target outline needs the camera position because the entity's bounding box is in
            // world coordinates and must be made camera-relative before drawing.
            if (config.showTargetReachIndicator) {
                drawTargetReachIndicator(client, player, cameraPos, matrix, vertexConsumer, config);
            }
        });
    }

    /**
     * Uses Pythagoras on the reach sphere: with reach 3 and the ring 1.62 below the eye, sqrt(9 -
     * 2.6244) ≈ 2.525. When the ring plane is at or beyond the reach distance, it returns 0, which
     * makes drawFlatHorizontalRing draw nothing.
     */
    private static double horizontalSliceRadius(double reach, double eyeY, double ringY) {
        double dy = Math.abs(eyeY - ringY);
        double squared = reach * reach - dy * dy;

        if (squared <= 0.0D) {
            return 0.0D;
        }

        return Math.sqrt(squared);
    }

    /**
     * Draws an annulus flat on the plane y = centerY, one quad per segment. Over each quad it
     * draws a camera-facing strip, so the ring stays visible even when viewed edge-on. Nothing is
     * drawn for a non-positive radius or thickness, or for fewer than 8 segments.
     */
    private static void drawFlatHorizontalRing(
            Matrix4fc matrix,
            VertexConsumer consumer,
            double centerX,
            double centerY,
            double centerZ,
            double radius,
            double thickness,
            int segments,
            int color
    ) {
        if (radius <= 0.0D || thickness <= 0.0D || segments < 8) {
            return;
        }

        // Unpacks an ARGB int; for example, 0x80FF0000 gives alpha 128, red 255, green 0 and blue
        // 0. The unsigned shifts keep the top byte from sign-extending.
        int alpha = (color >>> 24) & 255;
        int red = (color >>> 16) & 255;
        int green = (color >>> 8) & 255;
        int blue = color & 255;

        // The inner edge is clamped to 0.01 so a thickness larger than twice the radius cannot
        // flip the inner edge to the far side. For example, radius 0.1 with thickness 0.4 gives
        // inner 0.01 and outer 0.3.
        double innerRadius = Math.max(0.01D, radius - thickness * 0.5D);
        double outerRadius = radius + thickness * 0.5D;
        float y = (float) centerY;

        // Instead of calling sin and cos for every segment, the loop rotates the current (cos,
        // sin) pair by one fixed step using the angle-addition formulas. It starts at angle 0, on
        // the +x axis.
        double angleStep = (Math.PI * 2.0D) / segments;
        double angleSin = Math.sin(angleStep);
        double angleCos = Math.cos(angleStep);
        double currentCos = 1.0D;
        double currentSin = 0.0D;

        for (int i = 0; i < segments; i++) {
            // On the last segment, the end point snaps to exactly (1, 0). This ensures rounding
            // drift built up by the repeated rotation cannot leave a gap or overlap where the ring
            // closes. With 8 segments, each step is π/4.
            double nextCos = i == segments - 1 ? 1.0D : currentCos * angleCos - currentSin * angleSin;
            double nextSin = i == segments - 1 ? 0.0D : currentSin * angleCos + currentCos * angleSin;

            float innerX0 = (float) (centerX + currentCos * innerRadius);
            float innerZ0 = (float) (centerZ + currentSin * innerRadius);
            float outerX0 = (float) (centerX + currentCos * outerRadius);
            float outerZ0 = (float) (centerZ + currentSin * outerRadius);
            float innerX1 = (float) (centerX + nextCos * innerRadius);
            float innerZ1 = (float) (centerZ + nextSin * innerRadius);
            float outerX1 = (float) (centerX + nextCos * outerRadius);
            float outerZ1 = (float) (centerZ + nextSin * outerRadius);

            // Vertices go inner-start, outer-start, outer-end, inner-end, so the four corners run
            // around the quad's edge and do not cross it.
            addVertex(matrix, consumer, innerX0, y, innerZ0, red, green, blue, alpha);
            addVertex(matrix, consumer, outerX0, y, outerZ0, red, green, blue, alpha);
            addVertex(matrix, consumer, outerX1, y, outerZ1, red, green, blue, alpha);
            addVertex(matrix, consumer, innerX1, y, innerZ1, red, green, blue, alpha);

            // Additional camera-facing strip along the ring's centre line, at the same height.
            addSingleBillboardSegment(
                    matrix,
                    consumer,
                    (float) (centerX + currentCos * radius),
                    y,
                    (float) (centerZ + currentSin * radius),
                    (float) (centerX + nextCos * radius),
                    y,
                    (float) (centerZ + nextSin * radius),
                    Math.max(thickness, 0.08D),
                    red,
                    green,
                    blue,
                    alpha
            );

            // The end angle of this segment becomes the start of the next, so neighbouring
            // segments share exact endpoints.
            currentCos = nextCos;
            currentSin = nextSin;
        }
    }

    /**
     * Draws a circle made only of camera-facing strips, with no flat band, in the plane selected
     * by plane. It uses the same skip rules and the same rotation recurrence as
     * drawFlatHorizontalRing.
     */
    private static void drawBillboardRing(
            Matrix4fc matrix,
            VertexConsumer consumer,
            RingPlane plane,
            double centerX,
            double centerY,
            double centerZ,
            double radius,
            double thickness,
            int segments,
            int color
    ) {
        if (radius <= 0.0D || thickness <= 0.0D || segments < 8) {
            return;
        }

        int alpha = (color >>> 24) & 255;
        int red = (color >>> 16) & 255;
        int green = (color >>> 8) & 255;
        int blue = color & 255;

        double angleStep = (Math.PI * 2.0D) / segments;
        double angleSin = Math.sin(angleStep);
        double angleCos = Math.cos(angleStep);
        double currentCos = 1.0D;
        double currentSin = 0.0D;

        for (int i = 0; i < segments; i++) {
            double nextCos = i == segments - 1 ? 1.0D : currentCos * angleCos - currentSin * angleSin;
            double nextSin = i == segments - 1 ? 0.0D : currentSin * angleCos + currentCos * angleSin;

            float x0;
            float y0;
            float z0;
            float x1;
            float y1;
            float z1;

            // For VERTICAL_XY, cos drives x and sin drives y while z stays at the centre.
            // VERTICAL_ZY uses cos for z and holds x fixed. The last branch lays the circle flat
            // in x-z.
            if (plane == RingPlane.VERTICAL_XY) {
                x0 = (float) (centerX + currentCos * radius);
                y0 = (float) (centerY + currentSin * radius);
                z0 = (float) centerZ;
                x1 = (float) (centerX + nextCos * radius);
                y1 = (float) (centerY + nextSin * radius);
                z1 = (float) centerZ;
            } else if (plane == RingPlane.VERTICAL_ZY) {
                x0 = (float) centerX;
                y0 = (float) (centerY + currentSin * radius);
                z0 = (float) (centerZ + currentCos * radius);
                x1 = (float) centerX;
                y1 = (float) (centerY + nextSin * radius);
                z1 = (float) (centerZ + nextCos * radius);
            } else {
                x0 = (float) (centerX + currentCos * radius);
                y0 = (float) centerY;
                z0 = (float) (centerZ + currentSin * radius);
                x1 = (float) (centerX + nextCos * radius);
                y1 = (float) centerY;
                z1 = (float) (centerZ + nextSin * radius);
            }

            addSingleBillboardSegment(matrix, consumer, x0, y0, z0, x1, y1, z1, thickness, red, green, blue, alpha);

            currentCos = nextCos;
            currentSin = nextSin;
        }
    }

    /**
     * Turns a line segment into a quad of the given width that faces the camera. Coordinates are
     * camera-relative, so the camera sits at the origin. The direction from the segment's midpoint
     * toward the origin is used as the line of sight, and the width axis is taken perpendicular to
     * both the segment and that line of sight.
     */
    private static void addSingleBillboardSegment(
            Matrix4fc matrix,
            VertexConsumer consumer,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            double thickness,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        double directionX = x1 - x0;
        double directionY = y1 - y0;
        double directionZ = z1 - z0;
        double length = Math.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);

        // A segment too short to have a direction is skipped, since normalising it would divide by
        // nearly zero.
        if (length < 0.000001D) {
            return;
        }

        directionX /= length;
        directionY /= length;
        directionZ /= length;

        double midpointX = ((double) x0 + x1) * 0.5D;
        double midpointY = ((double) y0 + y1) * 0.5D;
        double midpointZ = ((double) z0 + z1) * 0.5D;

        double viewX = -midpointX;
        double viewY = -midpointY;
        double viewZ = -midpointZ;
        double viewLength = Math.sqrt(viewX * viewX + viewY * viewY + viewZ * viewZ);

        if (viewLength < 0.000001D) {
            viewX = 0.0D;
            viewY = 0.0D;
            viewZ = 1.0D;
        } else {
            viewX /= viewLength;
            viewY /= viewLength;
            viewZ /= viewLength;
        }

        // This cross product of the view and segment directions gives the width axis, which lies
        // across the segment and faces the viewer.
        double perpX = viewY * directionZ - viewZ * directionY;
        double perpY = viewZ * directionX - viewX * directionZ;
        double perpZ = viewX * directionY - viewY * directionX;
        double perpLength = Math.sqrt(perpX * perpX + perpY * perpY + perpZ * perpZ);

        // The cross product vanishes when looking straight along the segment. The first fallback
        // uses the horizontal perpendicular (dz, 0, -dx). That is also zero for a vertical
        // segment, so the second fallback (0, -dz, dy) applies; for direction (0, 1, 0), it gives
        // (0, 0, 1).
        if (perpLength < 0.000001D) {
            perpX = directionZ;
            perpY = 0.0D;
            perpZ = -directionX;
            perpLength = Math.sqrt(perpX * perpX + perpY * perpY + perpZ * perpZ);
        }

        if (perpLength < 0.000001D) {
            perpX = 0.0D;
            perpY = -directionZ;
            perpZ = directionY;
            perpLength = Math.sqrt(perpX * perpX + perpY * perpY + perpZ * perpZ);
        }

        if (perpLength < 0.000001D) {
            return;
        }

        perpX /= perpLength;
        perpY /= perpLength;
        perpZ /= perpLength;

        // The strip extends half the thickness to each side of the centre line; for example,
        // thickness 0.1 puts each edge 0.05 away.
        double half = thickness * 0.5D;
        double offsetX = perpX * half;
        double offsetY = perpY * half;
        double offsetZ = perpZ * half;

        float a0x = (float) (x0 + offsetX);
        float a0y = (float) (y0 + offsetY);
        float a0z = (float) (z0 + offsetZ);
        float a1x = (float) (x0 - offsetX);
        float a1y = (float) (y0 - offsetY);
        float a1z = (float) (z0 - offsetZ);
        float b1x = (float) (x1 - offsetX);
        float b1y = (float) (y1 - offsetY);
        float b1z = (float) (z1 - offsetZ);
        float b0x = (float) (x1 + offsetX);
        float b0y = (float) (y1 + offsetY);
        float b0z = (float) (z1 + offsetZ);

        // Corner order a0, a1, b1, b0 walks around the quad's edge, so the two triangles cover it
        // without a bow-tie crossing.
        addVertex(matrix, consumer, a0x, a0y, a0z, red, green, blue, alpha);
        addVertex(matrix, consumer, a1x, a1y, a1z, red, green, blue, alpha);
        addVertex(matrix, consumer, b1x, b1y, b1z, red, green, blue, alpha);
        addVertex(matrix, consumer, b0x, b0y, b0z, red, green, blue, alpha);
    }

    /**
     * Outlines the entity under the crosshair. Nothing is drawn when the hit is not an entity, or
     * when the entity is the player or not alive. The player's main-hand item and the target's
     * bounding box decide whether it is within attack range. If it is out of range, the outline is
     * drawn in the second colour only when the config asks for it.
     */
    private static void drawTargetReachIndicator(
            Minecraft client,
            LocalPlayer player,
            Vec3 cameraPos,
            Matrix4fc matrix,
            VertexConsumer consumer,
            ReachRingConfig config
    ) {
        if (!(client.hitResult instanceof EntityHitResult entityHit)) {
            return;
        }

        Entity target = entityHit.getEntity();

        if (target == null || target == player || !target.isAlive()) {
            return;
        }

        boolean attackable = player.isWithinAttackRange(player.getMainHandItem(), target.getBoundingBox(), 0.0D);

        if (!attackable && !config.showNotAttackableTargetIndicator) {
            return;
        }

        int color = attackable
                ? ReachRingConfig.parseColor(config.targetAttackableColor, "#EEFF3030")
                : ReachRingConfig.parseColor(config.targetNotAttackableColor, "#EEE6A800");

        drawBoxEdges(matrix, consumer, target.getBoundingBox(), cameraPos, config.targetIndicatorThickness, color);
    }

    /**
     * Outlines a world-space box as its 12 edges drawn as camera-facing strips, after shifting the
     * corners to camera-relative floats. The edges are drawn as the bottom rectangle, then the top
     * rectangle, then the four vertical edges joining them.
     */
    private static void drawBoxEdges(
            Matrix4fc matrix,
            VertexConsumer consumer,
            AABB box,
            Vec3 cameraPos,
            double thickness,
            int color
    ) {
        int alpha = (color >>> 24) & 255;
        int red = (color >>> 16) & 255;
        int green = (color >>> 8) & 255;
        int blue = color & 255;

        float minX = (float) (box.minX - cameraPos.x);
        float minY = (float) (box.minY - cameraPos.y);
        float minZ = (float) (box.minZ - cameraPos.z);
        float maxX = (float) (box.maxX - cameraPos.x);
        float maxY = (float) (box.maxY - cameraPos.y);
        float maxZ = (float) (box.maxZ - cameraPos.z);

        addSingleBillboardSegment(matrix, consumer, minX, minY, minZ, maxX, minY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, minY, minZ, maxX, minY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, minY, maxZ, minX, minY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, minX, minY, maxZ, minX, minY, minZ, thickness, red, green, blue, alpha);

        addSingleBillboardSegment(matrix, consumer, minX, maxY, minZ, maxX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, maxY, minZ, maxX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, maxY, maxZ, minX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, minX, maxY, maxZ, minX, maxY, minZ, thickness, red, green, blue, alpha);

        addSingleBillboardSegment(matrix, consumer, minX, minY, minZ, minX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, minY, minZ, maxX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, maxX, minY, maxZ, maxX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(matrix, consumer, minX, minY, maxZ, minX, maxY, maxZ, thickness, red, green, blue, alpha);
    }

    /**
     * Each vertex is transformed by the pose matrix and given a colour from 0 to 255 per channel.
     * These are the only two attributes set on it.
     */
    private static void addVertex(
            Matrix4fc matrix,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        consumer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
    }
}
