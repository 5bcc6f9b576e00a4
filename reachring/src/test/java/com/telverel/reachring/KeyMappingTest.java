/*
 * Presses the mod's key mappings by name and checks three results of each press: the field in
 * ReachRingConfig.INSTANCE, the JSON saved to the config file, and the action-bar text, which
 * PLAYER records into ACTION_BAR. reset restores default settings in memory only, so the file
 * keeps whatever the previous save wrote.
 */
package com.telverel.reachring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeyMappingTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("reach-ring-display.json");
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final List<String> ACTION_BAR = new ArrayList<>();
    /**
     * Built from the position of the player present at class load, so MINECRAFT.player must
     * already be set by then.
     */
    private static final LocalPlayer PLAYER = new LocalPlayer(MINECRAFT.player.getPosition(1.0F)) {
        @Override
        public void sendOverlayMessage(Component message) {
            ACTION_BAR.add(message.getString());
        }
    };

    @BeforeAll
    static void start() {
        Main.loadMods();
    }

    @BeforeEach
    void reset() {
        ReachRingConfig.INSTANCE = new ReachRingConfig();
        MINECRAFT.player = PLAYER;
        ACTION_BAR.clear();
    }

    /**
     * All keys are pressed before the one tick, so names given together are handled in that tick,
     * in the order listed.
     */
    private static void pressAndTick(String... keys) {
        for (String key : keys) KeyMappingHelper.registered().get("key.reach-ring-display." + key).press();
        Main.tick(MINECRAFT);
    }

    @Test
    void toggleKeyFlipsSavesAndShowsTheSetting() throws Exception {
        pressAndTick("toggle_block_ring");
        assertTrue(ReachRingConfig.INSTANCE.showBlockReachRing);
        assertTrue(Files.readString(FILE).contains("\"showBlockReachRing\": true"));
        assertEquals(List.of("Block Reach Ring: ON"), ACTION_BAR);
    }

    @Test
    void heightKeysMoveAllThreeRingsAndSave() throws Exception {
        // From the default 0.90 with step 0.10, two raises give 1.00 then 1.10, with one message
        // each.
        pressAndTick("raise_horizontal_rings", "raise_horizontal_rings");
        assertEquals(List.of("Horizontal Ring Height: 1.00 blocks above feet", "Horizontal Ring Height: 1.10 blocks above feet"), ACTION_BAR);
        // Reloading takes the heights from the file, which shows the raise was saved; the 1e-9
        // tolerance absorbs sums like 0.90 + 0.10 that are inexact in floating point.
        ReachRingConfig.load();
        assertEquals(1.10, ReachRingConfig.INSTANCE.rawRingHeightAboveFeet, 1e-9);
        assertEquals(1.10, ReachRingConfig.INSTANCE.practicalRingHeightAboveFeet, 1e-9);
        assertEquals(1.10, ReachRingConfig.INSTANCE.blockRingHeightAboveFeet, 1e-9);
        pressAndTick("lower_horizontal_rings");
        assertEquals(1.00, ReachRingConfig.INSTANCE.blockRingHeightAboveFeet, 1e-9);
    }

    @Test
    void twoPressesInOneTickLeaveTheSettingAsItWas() {
        // The default is ON, so the first press shows OFF and the second ON.
        pressAndTick("toggle_raw_ring", "toggle_raw_ring");
        assertTrue(ReachRingConfig.INSTANCE.showRawReachRing);
        assertEquals(List.of("Raw Reach Ring: OFF", "Raw Reach Ring: ON"), ACTION_BAR);
    }

    @Test
    void raisingClampsEachHeightOnItsOwn() {
        // Raw reaches the 2.50 cap, block already at the cap stays there, and practical still
        // moves from 0.90 to 1.00.
        ReachRingConfig.INSTANCE.rawRingHeightAboveFeet = 2.40;
        ReachRingConfig.INSTANCE.blockRingHeightAboveFeet = 2.50;
        pressAndTick("raise_horizontal_rings");
        assertEquals(2.50, ReachRingConfig.INSTANCE.rawRingHeightAboveFeet);
        assertEquals(2.50, ReachRingConfig.INSTANCE.blockRingHeightAboveFeet);
        assertEquals(1.00, ReachRingConfig.INSTANCE.practicalRingHeightAboveFeet, 1e-9);
    }

    @Test
    void withNoPlayerTheChangeStillAppliesAndIsSaved() throws Exception {
        // With no player no text is shown, yet the toggle and the save still happen.
        MINECRAFT.player = null;
        pressAndTick("toggle_vertical_axis_rings");
        assertTrue(ReachRingConfig.INSTANCE.showVerticalAxisRings);
        assertTrue(Files.readString(FILE).contains("\"showVerticalAxisRings\": true"));
        assertTrue(ACTION_BAR.isEmpty());
    }
}
