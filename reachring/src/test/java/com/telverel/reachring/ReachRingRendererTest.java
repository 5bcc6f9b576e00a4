/*
 * Draws frames through Main.frame and compares Main.describe's text, one string per ring or
 * outline in draw order, giving color, quad count, distance range from the feet and height range
 * above them. reset undoes what tests change: the settings, the player, the hit target and the
 * open screen.
 */
package com.telverel.reachring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReachRingRendererTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final LocalPlayer PLAYER = MINECRAFT.player;
    /**
     * At 72 segments the ring has 144 quads, two per segment; 2.93..3.07 is the reach of 3 widened
     * by half the 0.14 thickness each way, and 0.83..0.97 is the 0.90 height widened the same way.
     */
    private static final String RAW_RING = "#DD40D9FF 144 quads, 2.93..3.07 from the feet, 0.83..0.97 above them";

    @BeforeAll
    static void start() {
        Main.loadMods();
    }

    @BeforeEach
    void reset() {
        ReachRingConfig.INSTANCE = new ReachRingConfig();
        MINECRAFT.player = PLAYER;
        MINECRAFT.hitResult = null;
        MINECRAFT.gui.setScreen(null);
    }

    private static List<String> frame() {
        return Main.describe(MINECRAFT, Main.frame(MINECRAFT));
    }

    @Test
    void defaultsDrawTheRawRingAroundTheFeet() {
        assertEquals(List.of(RAW_RING), frame());
    }

    @Test
    void targetIsOutlinedByReach() {
        // Within reach at 2.0 the outline takes the attackable color, and beyond it at 6.0 the
        // not-attackable one; either way it comes after the raw ring.
        Main.target(MINECRAFT, 2.0);
        assertTrue(frame().get(1).startsWith("#EEFF3030 12 quads"));
        Main.target(MINECRAFT, 6.0);
        assertTrue(frame().get(1).startsWith("#EEE6A800 12 quads"));
        ReachRingConfig.INSTANCE.showNotAttackableTargetIndicator = false;
        assertEquals(List.of(RAW_RING), frame());
    }

    @Test
    void playerItselfAndDeadEntitiesGetNoOutline() {
        // Neither the player itself nor a discarded entity gets an outline.
        MINECRAFT.hitResult = new EntityHitResult(MINECRAFT.player);
        assertEquals(List.of(RAW_RING), frame());
        Main.target(MINECRAFT, 2.0);
        ((EntityHitResult) MINECRAFT.hitResult).getEntity().discard();
        assertEquals(List.of(RAW_RING), frame());
    }

    @Test
    void nothingIsDrawnWhilePausedOrBeforeTheCameraIsReady() {
        // A bare LevelRenderState stands for a camera not yet set up; the event must then submit
        // no vertices.
        LevelRenderContext notReady = new LevelRenderContext(new LevelRenderState(), new SubmitNodeCollector(), new PoseStack());
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(notReady);
        assertTrue(notReady.submitNodeCollector().vertices.isEmpty());
        // An ordinary Screen pauses the game, unlike the config screen, so the frame is empty.
        MINECRAFT.gui.setScreen(new Screen(Component.literal("Game Menu")) { });
        assertEquals(List.of(), frame());
    }

    @Test
    void verticalRingsNeedTheRawOrPracticalRing() {
        // The two axis rings follow the raw ring with 48 quads each, one per vertical segment.
        ReachRingConfig.INSTANCE.showVerticalAxisRings = true;
        assertEquals(3, frame().size());
        assertTrue(frame().get(1).startsWith("#CCFF4040 48 quads"));
        assertTrue(frame().get(2).startsWith("#CC456CFF 48 quads"));
        // With only the block ring shown, the axis rings drop out though still enabled; its
        // 0.12-wide bands, the block thickness, centre on a reach of 4.5 and a height of 0.93.
        ReachRingConfig.INSTANCE.showRawReachRing = false;
        ReachRingConfig.INSTANCE.showBlockReachRing = true;
        assertEquals(List.of("#CCFFC44D 144 quads, 4.44..4.56 from the feet, 0.87..0.99 above them"), frame());
    }

    @Test
    void practicalRingIsTheSphereSliceAtItsHeight() {
        ReachRingConfig.INSTANCE.showRawReachRing = false;
        ReachRingConfig.INSTANCE.showPracticalHitRing = true;
        // sqrt(9 - 0.72^2) = 2.91, the eye being 1.62 above the feet.
        assertEquals(List.of("#DD62FF58 144 quads, 2.84..2.98 from the feet, 0.85..0.98 above them"), frame());
        // With a reach of 0.5, the plane 0.72 below the eye lies beyond the sphere.
        MINECRAFT.player = new LocalPlayer(PLAYER.getPosition(1.0F)) {
            @Override
            public double entityInteractionRange() {
                return 0.5;
            }
        };
        assertEquals(List.of(), frame());
    }

    @Test
    void everyRingAndOutlineIsWholeQuads() {
        ReachRingConfig config = ReachRingConfig.INSTANCE;
        config.showPracticalHitRing = config.showBlockReachRing = config.showVerticalAxisRings = true;
        // Odd counts within the sanitize ranges catch any partial quad.
        config.horizontalRingSegments = 25;
        config.verticalRingSegments = 17;
        Main.target(MINECRAFT, 0.0);
        SubmitNodeCollector collector = Main.frame(MINECRAFT);
        assertEquals(0, collector.vertices.size() % 4);
        // Three horizontal rings at two quads per segment give 150, two axis rings at one per
        // segment give 34, and the target outline adds 12.
        assertEquals(3 * 50 + 2 * 17 + 12, collector.vertices.size() / 4);
    }
}
