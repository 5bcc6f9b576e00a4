/*
 * Client entry point: loads the config, registers six unbound key mappings in their own category
 * and hooks two events. At the end of each client tick it drains pending presses of those keys.
 * Each press flips a visibility flag or shifts the ring heights in ReachRingConfig.INSTANCE and
 * reports the change in the action bar, and the config is saved once if anything changed.
 * Rendering goes to ReachRingRenderer.render on the level render event, which reads the same
 * shared instance.
 */
package com.telverel.reachring;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ReachRingDisplayClient implements ClientModInitializer {
    private static final String MOD_ID = "reach-ring-display";
    /**
     * Places the mod's key mappings under their own category, identified by the mod id.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "controls")
    );

    private static KeyMapping toggleRawRingKey;
    private static KeyMapping togglePracticalRingKey;
    private static KeyMapping toggleVerticalAxisRingsKey;
    private static KeyMapping toggleBlockRingKey;
    private static KeyMapping raiseHorizontalRingsKey;
    private static KeyMapping lowerHorizontalRingsKey;

    @Override
    public void onInitializeClient() {
        // Loading first means INSTANCE holds the saved settings before any tick or render callback
        // reads it.
        ReachRingConfig.load();

        // All key mappings start unbound.
        toggleRawRingKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".toggle_raw_ring",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));
        togglePracticalRingKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".toggle_practical_ring",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));
        toggleVerticalAxisRingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".toggle_vertical_axis_rings",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));
        toggleBlockRingKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".toggle_block_ring",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));
        raiseHorizontalRingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".raise_horizontal_rings",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));
        lowerHorizontalRingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key." + MOD_ID + ".lower_horizontal_rings",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(ReachRingDisplayClient::handleKeybinds);
        LevelRenderEvents.COLLECT_SUBMITS.register(ReachRingRenderer::render);
    }

    private static void handleKeybinds(Minecraft minecraft) {
        boolean changed = false;

        // consumeClick reports one queued press per call, so these loops handle every press since
        // the last tick; two presses of a toggle in one tick flip it twice, leaving it unchanged
        // while sending two messages.
        while (toggleRawRingKey.consumeClick()) {
            ReachRingConfig.INSTANCE.showRawReachRing = !ReachRingConfig.INSTANCE.showRawReachRing;
            showActionBar(minecraft, "Raw Reach Ring: " + onOff(ReachRingConfig.INSTANCE.showRawReachRing));
            changed = true;
        }
        while (togglePracticalRingKey.consumeClick()) {
            ReachRingConfig.INSTANCE.showPracticalHitRing = !ReachRingConfig.INSTANCE.showPracticalHitRing;
            showActionBar(minecraft, "Practical Hit Ring: " + onOff(ReachRingConfig.INSTANCE.showPracticalHitRing));
            changed = true;
        }
        while (toggleVerticalAxisRingsKey.consumeClick()) {
            ReachRingConfig.INSTANCE.showVerticalAxisRings = !ReachRingConfig.INSTANCE.showVerticalAxisRings;
            showActionBar(minecraft, "Vertical Axis Rings: " + onOff(ReachRingConfig.INSTANCE.showVerticalAxisRings));
            changed = true;
        }
        while (toggleBlockRingKey.consumeClick()) {
            ReachRingConfig.INSTANCE.showBlockReachRing = !ReachRingConfig.INSTANCE.showBlockReachRing;
            showActionBar(minecraft, "Block Reach Ring: " + onOff(ReachRingConfig.INSTANCE.showBlockReachRing));
            changed = true;
        }
        while (raiseHorizontalRingsKey.consumeClick()) {
            // Heights rise by heightAdjustStep, which sanitize keeps between 0.01 and 0.50.
            adjustHorizontalRingHeights(minecraft, ReachRingConfig.INSTANCE.heightAdjustStep);
            changed = true;
        }
        while (lowerHorizontalRingsKey.consumeClick()) {
            adjustHorizontalRingHeights(minecraft, -ReachRingConfig.INSTANCE.heightAdjustStep);
            changed = true;
        }

        // One save per tick covers however many presses were handled, instead of writing the file
        // once per press.
        if (changed) ReachRingConfig.save();
    }

    /**
     * All three heights move together, so their distances from each other stay the same until one
     * reaches a limit; sanitize then clamps each to -0.25..2.50, e.g. 2.45 raised by 0.10 stops at
     * 2.50.
     */
    private static void adjustHorizontalRingHeights(Minecraft minecraft, double delta) {
        ReachRingConfig config = ReachRingConfig.INSTANCE;
        config.rawRingHeightAboveFeet += delta;
        config.practicalRingHeightAboveFeet += delta;
        config.blockRingHeightAboveFeet += delta;
        config.sanitize();
        // Only the raw ring height is reported, standing for all three.
        showActionBar(minecraft, String.format("Horizontal Ring Height: %.2f blocks above feet",
                config.rawRingHeightAboveFeet));
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    private static void showActionBar(Minecraft minecraft, String message) {
        // When there is no player, the change still applies and is saved, but no message appears.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }
}
