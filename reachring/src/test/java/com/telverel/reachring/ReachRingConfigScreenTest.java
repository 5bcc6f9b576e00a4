/*
 * Opens the config screen through Main.openMenus, presses its widgets by label and checks
 * ReachRingConfig.INSTANCE and the saved file. Widgets are found by index in children(), in the
 * order the screen adds them: a toggle's ON/OFF button comes just before its label button, and a
 * numeric row runs label, minus, value, plus. Every click or scroll rebuilds the list, so labels
 * are read afresh each time.
 */
package com.telverel.reachring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReachRingConfigScreenTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("reach-ring-display.json");
    private static final Minecraft MINECRAFT = Minecraft.getInstance();

    @BeforeEach
    void open() {
        ReachRingConfig.INSTANCE = new ReachRingConfig();
        MINECRAFT.gui.setScreen(null);
        Main.openMenus(MINECRAFT);
    }

    private static List<String> labels() {
        return MINECRAFT.screen.children().stream().map(button -> button.getMessage().getString()).toList();
    }

    /** Clicks the widget that stands the offset after the first one whose label starts so. */
    private static void click(String label, int offset) {
        List<String> labels = labels();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).startsWith(label)) {
                MINECRAFT.screen.children().get(i + offset).onPress();
                return;
            }
        }
        // Rows outside the visible band are never created, so a missing label ends up here.
        throw new AssertionError(label + " is not on the screen: " + labels);
    }

    @Test
    void modMenuScreenTogglesSavesAndReturnsToItsParent() throws Exception {
        Screen parent = new Screen(Component.literal("Mods")) { };
        MINECRAFT.gui.setScreen(parent);
        Main.openMenus(MINECRAFT);
        // The config screen does not pause the game.
        assertFalse(MINECRAFT.isPaused());
        // Offset -1 presses the ON/OFF button; offset 0 on the next row presses the label, which
        // toggles too.
        click("Raw Reach Ring", -1);
        assertFalse(ReachRingConfig.INSTANCE.showRawReachRing);
        assertTrue(Files.readString(FILE).contains("\"showRawReachRing\": false"));
        click("Block Reach Ring", 0);
        assertTrue(ReachRingConfig.INSTANCE.showBlockReachRing);
        click("Done", 0);
        assertSame(parent, MINECRAFT.screen);
    }

    @Test
    void stepsStayWithinTheRowRange() {
        // No numeric row fits at offset 0, so one notch down (28 px) brings Raw thickness in;
        // offset 3 is its plus button, so 0.14 + 0.02 = 0.16.
        MINECRAFT.screen.mouseScrolled(213, 120, 0, -1);
        click("Raw thickness", 3);
        assertEquals(0.16, ReachRingConfig.INSTANCE.rawRingThickness, 1e-9);
        // The buttons read the field when pressed, so this direct change counts; minus then gives
        // 0.01 - 0.02, which is clamped back to 0.01.
        ReachRingConfig.INSTANCE.rawRingThickness = 0.01;
        click("Raw thickness", 1);
        assertEquals(0.01, ReachRingConfig.INSTANCE.rawRingThickness);
    }

    @Test
    void scrollingStaysInRangeAndCreatesOnlyTheRowsInTheBand() {
        assertFalse(labels().contains("+"));
        // Twenty notches ask for 560 px, which is clamped to the largest offset, so only the last
        // rows remain.
        MINECRAFT.screen.mouseScrolled(213, 120, 0, -20);
        assertFalse(labels().contains("ON"));
        // Plus adds the row's step of 12 to 72; values print with two decimals.
        click("Horizontal segments", 3);
        assertEquals(84, ReachRingConfig.INSTANCE.horizontalRingSegments);
        assertTrue(labels().contains("Vertical segments: 48.00"));
        MINECRAFT.screen.mouseScrolled(213, 120, 0, 20);
        assertEquals("ON", labels().getFirst());
    }

    @Test
    void defaultsPutFreshSettingsInPlaceAndSave() throws Exception {
        MINECRAFT.screen.mouseScrolled(213, 120, 0, -1);
        click("Raw thickness", 3);
        click("Show Not-Attackable Target", -1);
        click("Defaults", 0);
        assertEquals(0.14, ReachRingConfig.INSTANCE.rawRingThickness);
        assertTrue(ReachRingConfig.INSTANCE.showNotAttackableTargetIndicator);
        assertTrue(Files.readString(FILE).contains("\"rawRingThickness\": 0.14"));
    }
}
