/*
 * Draws an overlay each frame: up to three flat rings around the player's feet at configured
 * heights, two upright rings centred on the eye, and an outline around the entity held in
 * client.field_1765. render checks its inputs, calls sanitize on ReachRingConfig, and converts
 * every position to coordinates relative to the camera. It then sends every shape through one line
 * consumer built on the static ALLOCATOR. The ring and box methods split their shapes into
 * straight segments, and addSingleBillboardSegment turns each segment into a camera-facing strip
 * of four vertices that addVertex transforms through worldMatrix. Once render gets past its
 * guards, it flushes the consumers and resets the allocator before returning.
 */
package com.telverel.reachring;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.class_9799;

import org.joml.Matrix4fc;

public final class ReachRingRenderer {
    /**
     * One buffer of 1 << 16 = 65536 shared by every render call; render resets it after each
     * flush, so calls must not overlap.
     */
    private static final class_9799 ALLOCATOR = new class_9799(1 << 16);

    /**
     * Selects which two axes drawBillboardRing sweeps the unit circle across; the axis left out
     * stays fixed at the centre.
     */
    private enum RingPlane {
        HORIZONTAL_XZ,
        VERTICAL_XY,
        VERTICAL_ZY
    }

    private ReachRingRenderer() {
    }

    /**
     * Must run with the camera and matrix for the current frame; any null input or failed state
     * check returns before the buffer is touched, so nothing is drawn and no reset is needed.
     */
    public static void render(class_4184 camera, class_9779 deltaTracker, Matrix4fc worldMatrix) {
        class_310 client = class_310.method_1551();
        // Requires a client, both client fields present and method_1493 false; otherwise no
        // overlay is drawn this frame.
        if (client == null || client.field_1724 == null || client.field_1687 == null || client.method_1493()) {
            return;
        }
        if (camera == null || !camera.method_19332() || deltaTracker == null || worldMatrix == null) {
            return;
        }

        ReachRingConfig config = ReachRingConfig.INSTANCE;
        // Sanitised before any field is read, so thicknesses, segment counts and heights below
        // come from the corrected values.
        config.sanitize();

        class_746 player = client.field_1724;
        class_243 cameraPos = camera.method_71156();
        // The same tickDelta feeds both position lookups, so the feet and eye positions match the
        // same moment.
        float tickDelta = deltaTracker.method_60637(true);
        class_243 feetPos = player.method_30950(tickDelta);
        class_243 eyePos = player.method_5836(tickDelta);

        // Heights are offsets above the feet in world space; the practical ring's world Y is also
        // needed later to size its radius.
        double rawRingY = feetPos.field_1351 + config.rawRingHeightAboveFeet;
        double practicalRingY = feetPos.field_1351 + config.practicalRingHeightAboveFeet;
        double blockRingY = feetPos.field_1351 + config.blockRingHeightAboveFeet;

        // Subtracting the camera first keeps the values small before they are cast to float, which
        // avoids precision loss far from the origin. addSingleBillboardSegment also relies on the
        // camera sitting at (0,0,0).
        double originX = feetPos.field_1352 - cameraPos.field_1352;
        double rawRingLocalY = rawRingY - cameraPos.field_1351;
        double practicalRingLocalY = practicalRingY - cameraPos.field_1351;
        double blockRingLocalY = blockRingY - cameraPos.field_1351;
        double originZ = feetPos.field_1350 - cameraPos.field_1350;

        // The eye, not the feet, is the centre of both upright rings and of the sphere sliced for
        // the practical ring.
        double eyeX = eyePos.field_1352 - cameraPos.field_1352;
        double eyeY = eyePos.field_1351 - cameraPos.field_1351;
        double eyeZ = eyePos.field_1350 - cameraPos.field_1350;

        double rawReach = player.method_55755();
        // Uses world Y values for both arguments; only their difference matters, so using
        // camera-relative values would give the same result.
        double practicalSliceRadius = horizontalSliceRadius(rawReach, eyePos.field_1351, practicalRingY);
        double blockReach = player.method_55754();

        // A single consumer collects every shape, so all rings and the target outline share one
        // render type and one flush.
        class_4597.class_4598 consumers = class_4597.method_22991(ALLOCATOR);
        class_4588 lineConsumer = consumers.method_73477(class_12249.method_76023());

        if (config.showRawReachRing) {
            drawFlatHorizontalRing(
                worldMatrix,
                lineConsumer,
                originX,
                rawRingLocalY,
                originZ,
                rawReach,
                config.rawRingThickness,
                config.horizontalRingSegments,
                ReachRingConfig.parseColor(config.rawRingColor, "#DD40D9FF")
            );
        }

        // Lifted by one separation step (and the block ring by two) so rings at equal configured
        // heights do not draw on top of each other.
        if (config.showPracticalHitRing) {
            drawFlatHorizontalRing(
                worldMatrix,
                lineConsumer,
                originX,
                practicalRingLocalY + config.horizontalRingVerticalSeparation,
                originZ,
                practicalSliceRadius,
                config.practicalRingThickness,
                config.horizontalRingSegments,
                ReachRingConfig.parseColor(config.practicalRingColor, "#DD62FF58")
            );
        }

        if (config.showBlockReachRing) {
            drawFlatHorizontalRing(
                worldMatrix,
                lineConsumer,
                originX,
                blockRingLocalY + config.horizontalRingVerticalSeparation * 2.0,
                originZ,
                blockReach,
                config.blockRingThickness,
                config.horizontalRingSegments,
                ReachRingConfig.parseColor(config.blockRingColor, "#CCFFC44D")
            );
        }

        // The upright rings are skipped when both the raw and practical rings are hidden, even if
        // showVerticalAxisRings is on.
        if (config.showVerticalAxisRings && (config.showRawReachRing || config.showPracticalHitRing)) {
            drawBillboardRing(
                worldMatrix,
                lineConsumer,
                RingPlane.VERTICAL_XY,
                eyeX,
                eyeY,
                eyeZ,
                rawReach,
                config.axisRingThickness,
                config.verticalRingSegments,
                ReachRingConfig.parseColor(config.verticalXRingColor, "#CCFF4040")
            );

            drawBillboardRing(
                worldMatrix,
                lineConsumer,
                RingPlane.VERTICAL_ZY,
                eyeX,
                eyeY,
                eyeZ,
                rawReach,
                config.axisRingThickness,
                config.verticalRingSegments,
                ReachRingConfig.parseColor(config.verticalZRingColor, "#CC456CFF")
            );
        }

        if (config.showTargetReachIndicator) {
            drawTargetReachIndicator(client, player, cameraPos, worldMatrix, lineConsumer, config);
        }

        // Flush must come before reset; resetting first would discard the vertices just written.
        consumers.method_22993();
        ALLOCATOR.method_60811();
    }

    /**
     * Gives the radius of the circle where a sphere of radius reach centred at eyeY meets the
     * plane ringY. Example: reach 3 with the ring 0.72 below the eye gives sqrt(9 - 0.5184) ≈
     * 2.912.
     */
    private static double horizontalSliceRadius(double reach, double eyeY, double ringY) {
        double deltaY = Math.abs(eyeY - ringY);
        double radiusSquared = reach * reach - deltaY * deltaY;
        // A plane at or beyond the sphere's top or bottom yields 0, which drawFlatHorizontalRing
        // then treats as nothing to draw.
        if (radiusSquared <= 0.0) {
            return 0.0;
        }
        return Math.sqrt(radiusSquared);
    }

    /**
     * Draws a flat annulus in the plane y = centerY, plus a centre strip that faces the camera so
     * the ring stays visible when seen edge-on.
     */
    private static void drawFlatHorizontalRing(
        Matrix4fc worldMatrix,
        class_4588 consumer,
        double centerX,
        double centerY,
        double centerZ,
        double radius,
        double thickness,
        int segments,
        int color
    ) {
        // Fewer than 8 segments, or a zero or negative size, draws nothing.
        if (radius <= 0.0 || thickness <= 0.0 || segments < 8) {
            return;
        }

        // The colour is packed ARGB: 0x80FF0000 gives alpha 128, red 255, green 0, blue 0. The
        // shift binds tighter than the mask, so each byte is isolated correctly.
        int alpha = color >>> 24 & 0xFF;
        int red = color >>> 16 & 0xFF;
        int green = color >>> 8 & 0xFF;
        int blue = color & 0xFF;

        double half = thickness * 0.5;
        // Clamped so a thick ring on a small radius never pushes its inner edge through the
        // centre; radius 0.05 with thickness 0.2 gives -0.05, which becomes 0.01.
        double innerRadius = Math.max(0.010, radius - half);
        double outerRadius = radius + half;

        float y = (float)centerY;

        // The unit vector is rotated by a fixed cos/sin pair each step instead of calling trig per
        // point; with 64 segments the step is about 0.0982 rad.
        double step = Math.PI * 2.0 / segments;
        double cosStep = Math.cos(step);
        double sinStep = Math.sin(step);

        double currentX = 1.0;
        double currentZ = 0.0;

        for (int i = 0; i < segments; i++) {
            double nextX;
            double nextZ;
            // The last step snaps back to exactly (1,0), so any rounding drift from repeated
            // rotation cannot leave a gap where the ring closes.
            if (i == segments - 1) {
                nextX = 1.0;
                nextZ = 0.0;
            } else {
                nextX = currentX * cosStep - currentZ * sinStep;
                nextZ = currentZ * cosStep + currentX * sinStep;
            }

            float innerCurrentX = (float)(centerX + currentX * innerRadius);
            float innerCurrentZ = (float)(centerZ + currentZ * innerRadius);
            float outerCurrentX = (float)(centerX + currentX * outerRadius);
            float outerCurrentZ = (float)(centerZ + currentZ * outerRadius);

            float innerNextX = (float)(centerX + nextX * innerRadius);
            float innerNextZ = (float)(centerZ + nextZ * innerRadius);
            float outerNextX = (float)(centerX + nextX * outerRadius);
            float outerNextZ = (float)(centerZ + nextZ * outerRadius);

            // The four corners go inner-current, outer-current, outer-next, inner-next, so they
            // trace the band's outline without crossing.
            addVertex(worldMatrix, consumer, innerCurrentX, y, innerCurrentZ, red, green, blue, alpha);
            addVertex(worldMatrix, consumer, outerCurrentX, y, outerCurrentZ, red, green, blue, alpha);
            addVertex(worldMatrix, consumer, outerNextX, y, outerNextZ, red, green, blue, alpha);
            addVertex(worldMatrix, consumer, innerNextX, y, innerNextZ, red, green, blue, alpha);

            // A flat band has no visible area when viewed from its own plane, so a camera-facing
            // strip at least 0.08 wide is laid along the centre line.
            addSingleBillboardSegment(
                worldMatrix,
                consumer,
                (float)(centerX + currentX * radius),
                y,
                (float)(centerZ + currentZ * radius),
                (float)(centerX + nextX * radius),
                y,
                (float)(centerZ + nextZ * radius),
                Math.max(thickness, 0.08),
                red,
                green,
                blue,
                alpha
            );

            currentX = nextX;
            currentZ = nextZ;
        }
    }

    /**
     * Draws an outline ring only, as camera-facing strips, in the plane chosen by plane; it uses
     * the same closing-snap rotation as drawFlatHorizontalRing.
     */
    private static void drawBillboardRing(
        Matrix4fc worldMatrix,
        class_4588 consumer,
        RingPlane plane,
        double centerX,
        double centerY,
        double centerZ,
        double radius,
        double thickness,
        int segments,
        int color
    ) {
        if (radius <= 0.0 || thickness <= 0.0 || segments < 8) {
            return;
        }

        int alpha = color >>> 24 & 0xFF;
        int red = color >>> 16 & 0xFF;
        int green = color >>> 8 & 0xFF;
        int blue = color & 0xFF;

        double step = Math.PI * 2.0 / segments;
        double cosStep = Math.cos(step);
        double sinStep = Math.sin(step);

        double a = 1.0;
        double b = 0.0;

        for (int i = 0; i < segments; i++) {
            double nextA;
            double nextB;
            if (i == segments - 1) {
                nextA = 1.0;
                nextB = 0.0;
            } else {
                nextA = a * cosStep - b * sinStep;
                nextB = b * cosStep + a * sinStep;
            }

            float x1;
            float y1;
            float z1;
            float x2;
            float y2;
            float z2;

            // In VERTICAL_XY, a drives X and b drives Y at fixed Z; in VERTICAL_ZY, a drives Z and
            // b drives Y at fixed X; the else branch maps a to X and b to Z at fixed Y.
            if (plane == RingPlane.VERTICAL_XY) {
                x1 = (float)(centerX + a * radius);
                y1 = (float)(centerY + b * radius);
                z1 = (float)centerZ;
                x2 = (float)(centerX + nextA * radius);
                y2 = (float)(centerY + nextB * radius);
                z2 = (float)centerZ;
            } else if (plane == RingPlane.VERTICAL_ZY) {
                x1 = (float)centerX;
                y1 = (float)(centerY + b * radius);
                z1 = (float)(centerZ + a * radius);
                x2 = (float)centerX;
                y2 = (float)(centerY + nextB * radius);
                z2 = (float)(centerZ + nextA * radius);
            } else {
                x1 = (float)(centerX + a * radius);
                y1 = (float)centerY;
                z1 = (float)(centerZ + b * radius);
                x2 = (float)(centerX + nextA * radius);
                y2 = (float)centerY;
                z2 = (float)(centerZ + nextB * radius);
            }

            addSingleBillboardSegment(worldMatrix, consumer, x1, y1, z1, x2, y2, z2, thickness, red, green, blue, alpha);

            a = nextA;
            b = nextB;
        }
    }

    /**
     * Widens a segment into a four-vertex strip perpendicular to both the segment and the line of
     * sight from its midpoint. Coordinates must be camera-relative.
     */
    private static void addSingleBillboardSegment(
        Matrix4fc worldMatrix,
        class_4588 consumer,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        double thickness,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction to build on, so it emits nothing; this keeps
        // every output group at exactly four vertices.
        if (length < 1.0e-6) {
            return;
        }

        double lineX = dx / length;
        double lineY = dy / length;
        double lineZ = dz / length;

        double midX = ((double)x1 + x2) * 0.5;
        double midY = ((double)y1 + y2) * 0.5;
        double midZ = ((double)z1 + z2) * 0.5;

        // With the camera at the origin, the vector from the midpoint to the camera is just the
        // negated midpoint.
        double toCameraX = -midX;
        double toCameraY = -midY;
        double toCameraZ = -midZ;
        double toCameraLength = Math.sqrt(toCameraX * toCameraX + toCameraY * toCameraY + toCameraZ * toCameraZ);

        double viewX;
        double viewY;
        double viewZ;
        // A midpoint on the camera gives no view direction, so +Z is used in its place.
        if (toCameraLength < 1.0e-6) {
            viewX = 0.0;
            viewY = 0.0;
            viewZ = 1.0;
        } else {
            viewX = toCameraX / toCameraLength;
            viewY = toCameraY / toCameraLength;
            viewZ = toCameraZ / toCameraLength;
        }

        // The offset is view × line. Example: a segment from (0,0,-5) to (1,0,-5) has line (1,0,0)
        // and view ≈ (-0.0995,0,0.995), giving offset (0,0.995,0), so the strip widens vertically.
        double offsetX = viewY * lineZ - viewZ * lineY;
        double offsetY = viewZ * lineX - viewX * lineZ;
        double offsetZ = viewX * lineY - viewY * lineX;

        double offsetLength = Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
        // When the segment points straight at the camera the cross product vanishes;
        // (lineZ,0,-lineX) is a horizontal vector perpendicular to the line.
        if (offsetLength < 1.0e-6) {
            offsetX = lineZ;
            offsetY = 0.0;
            offsetZ = -lineX;
            offsetLength = Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
        }

        // That horizontal choice is also zero for a vertical line; (0,-lineZ,lineY) then gives
        // (0,0,±1).
        if (offsetLength < 1.0e-6) {
            offsetX = 0.0;
            offsetY = -lineZ;
            offsetZ = lineY;
            offsetLength = Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
        }

        if (offsetLength < 1.0e-6) {
            return;
        }

        // Normalised and scaled to half the thickness, so the strip's full width equals thickness.
        double half = thickness * 0.5;

        offsetX = offsetX / offsetLength * half;
        offsetY = offsetY / offsetLength * half;
        offsetZ = offsetZ / offsetLength * half;

        float x1Plus = (float)(x1 + offsetX);
        float y1Plus = (float)(y1 + offsetY);
        float z1Plus = (float)(z1 + offsetZ);
        float x1Minus = (float)(x1 - offsetX);
        float y1Minus = (float)(y1 - offsetY);
        float z1Minus = (float)(z1 - offsetZ);
        float x2Minus = (float)(x2 - offsetX);
        float y2Minus = (float)(y2 - offsetY);
        float z2Minus = (float)(z2 - offsetZ);
        float x2Plus = (float)(x2 + offsetX);
        float y2Plus = (float)(y2 + offsetY);
        float z2Plus = (float)(z2 + offsetZ);

        // Corners are ordered +1, -1, -2, +2 so the four points go round the strip instead of
        // forming a bow-tie.
        addVertex(worldMatrix, consumer, x1Plus, y1Plus, z1Plus, red, green, blue, alpha);
        addVertex(worldMatrix, consumer, x1Minus, y1Minus, z1Minus, red, green, blue, alpha);
        addVertex(worldMatrix, consumer, x2Minus, y2Minus, z2Minus, red, green, blue, alpha);
        addVertex(worldMatrix, consumer, x2Plus, y2Plus, z2Plus, red, green, blue, alpha);
    }

    /**
     * Outlines the entity in client.field_1765, coloured by the result of player.method_76729 on
     * its box.
     */
    private static void drawTargetReachIndicator(
        class_310 client,
        class_746 player,
        class_243 cameraPos,
        Matrix4fc worldMatrix,
        class_4588 consumer,
        ReachRingConfig config
    ) {
        class_239 hit = client.field_1765;
        // Any other kind of hit result, including null, draws nothing.
        if (!(hit instanceof class_3966 entityHit)) {
            return;
        }

        class_1297 target = entityHit.method_17782();
        // Skips a null target, the player itself, and a target whose method_5805 is false.
        if (target == null || target == player || !target.method_5805()) {
            return;
        }

        class_238 rawBox = target.method_5829();
        // The same box is both tested and drawn, so the outline matches exactly what was checked.
        boolean canAttack = player.method_76729(rawBox, 0.0);

        // A target that fails the check is drawn only when showNotAttackableTargetIndicator is
        // set.
        if (!canAttack && !config.showNotAttackableTargetIndicator) {
            return;
        }

        int color = canAttack
            ? ReachRingConfig.parseColor(config.targetAttackableColor, "#EEFF3030")
            : ReachRingConfig.parseColor(config.targetNotAttackableColor, "#EEE6A800");

        drawBoxEdges(worldMatrix, consumer, rawBox, cameraPos, config.targetIndicatorThickness, color);
    }

    /**
     * Draws all twelve edges of an axis-aligned box, each as its own camera-facing strip so edges
     * keep their width from any angle.
     */
    private static void drawBoxEdges(
        Matrix4fc worldMatrix,
        class_4588 consumer,
        class_238 box,
        class_243 cameraPos,
        double thickness,
        int color
    ) {
        int alpha = color >>> 24 & 0xFF;
        int red = color >>> 16 & 0xFF;
        int green = color >>> 8 & 0xFF;
        int blue = color & 0xFF;

        // Each box field is paired with the camera component of its axis, so all six bounds become
        // camera-relative floats.
        float minX = (float)(box.field_1323 - cameraPos.field_1352);
        float minY = (float)(box.field_1322 - cameraPos.field_1351);
        float minZ = (float)(box.field_1321 - cameraPos.field_1350);
        float maxX = (float)(box.field_1320 - cameraPos.field_1352);
        float maxY = (float)(box.field_1325 - cameraPos.field_1351);
        float maxZ = (float)(box.field_1324 - cameraPos.field_1350);

        // Bottom face at minY, four edges going round.
        addSingleBillboardSegment(worldMatrix, consumer, minX, minY, minZ, maxX, minY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, minY, minZ, maxX, minY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, minY, maxZ, minX, minY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, minX, minY, maxZ, minX, minY, minZ, thickness, red, green, blue, alpha);

        // Top face at maxY, in the same order as the bottom.
        addSingleBillboardSegment(worldMatrix, consumer, minX, maxY, minZ, maxX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, maxY, minZ, maxX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, maxY, maxZ, minX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, minX, maxY, maxZ, minX, maxY, minZ, thickness, red, green, blue, alpha);

        // The four upright edges join matching bottom and top corners.
        addSingleBillboardSegment(worldMatrix, consumer, minX, minY, minZ, minX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, minY, minZ, maxX, maxY, minZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, maxX, minY, maxZ, maxX, maxY, maxZ, thickness, red, green, blue, alpha);
        addSingleBillboardSegment(worldMatrix, consumer, minX, minY, maxZ, minX, maxY, maxZ, thickness, red, green, blue, alpha);
    }

    /**
     * Each vertex is transformed by worldMatrix as it is written, and its colour is set straight
     * after the position.
     */
    private static void addVertex(
        Matrix4fc worldMatrix,
        class_4588 consumer,
        float x,
        float y,
        float z,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        consumer.method_22918(worldMatrix, x, y, z).method_1336(red, green, blue, alpha);
    }
}
