/*
 * Writes JSON to the shared config file, runs ReachRingConfig.load and checks the resulting
 * INSTANCE and the rewritten file, covering both migrations, the unreadable-file fallback and
 * sanitize's clamps and color checks.
 */
package com.telverel.reachring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ReachRingConfigTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("reach-ring-display.json");

    private static ReachRingConfig load(String json) throws Exception {
        // The config directory may not exist yet.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        ReachRingConfig.load();
        return ReachRingConfig.INSTANCE;
    }

    @Test
    void versionOneFileIsCappedAndRewrittenAtVersionThree() throws Exception {
        // Version 1 caps 0.30 to 0.18 and 200 segments to 72, where sanitize alone would keep 0.30
        // and give 144.
        ReachRingConfig config = load("{\"configVersion\": 1, \"rawRingThickness\": 0.30, \"horizontalRingSegments\": 200}");
        assertEquals(0.18, config.rawRingThickness);
        assertEquals(72, config.horizontalRingSegments);
        assertTrue(Files.readString(FILE).contains("\"configVersion\": 3"));
    }

    @Test
    void versionTwoFileGetsTargetSettingsReplaced() throws Exception {
        ReachRingConfig config = load("{\"configVersion\": 2, \"rawRingThickness\": 0.30, "
                + "\"showTargetReachIndicator\": false, \"targetAttackableColor\": \"#11223344\"}");
        // Version 2 skips the caps, so 0.30 stays, but the target settings are reset whatever the
        // file held.
        assertEquals(0.30, config.rawRingThickness);
        assertTrue(config.showTargetReachIndicator);
        assertEquals("#EEFF3030", config.targetAttackableColor);
    }

    @Test
    void fileWithoutVersionKeepsItsValues() throws Exception {
        // Without configVersion the field keeps its default of 3, so no migration runs.
        ReachRingConfig config = load("{\"rawRingThickness\": 0.30, \"showTargetReachIndicator\": false}");
        assertEquals(0.30, config.rawRingThickness);
        assertFalse(config.showTargetReachIndicator);
    }

    @Test
    void unreadableFileIsReplacedByDefaultsAndKeptAside() throws Exception {
        // The unfinished object fails to parse, so defaults are loaded and saved, and the backup
        // holds the exact original text.
        ReachRingConfig config = load("{\"showRawReachRing\": false, oops");
        assertTrue(config.showRawReachRing);
        assertTrue(Files.readString(FILE).contains("\"showRawReachRing\": true"));
        assertEquals("{\"showRawReachRing\": false, oops", Files.readString(FILE.resolveSibling("reach-ring-display.json.bak")));
    }

    @Test
    void sanitizeClampsNumbersAndChecksColors() {
        ReachRingConfig config = new ReachRingConfig();
        config.rawRingThickness = Double.NaN;
        config.blockRingHeightAboveFeet = 9.0;
        config.verticalRingSegments = 0;
        config.rawRingColor = "#GG40D9FF";
        config.blockRingColor = "#FFC44D";
        config.practicalRingColor = " #dd62ff58 ";
        // NaN clamps to the minimum, 9.0 to the maximum and 0 segments to 16; the bad hex digit
        // and the six-digit color fall back, and the padded lowercase color is trimmed and
        // upper-cased.
        config.sanitize();
        assertEquals(0.01, config.rawRingThickness);
        assertEquals(2.50, config.blockRingHeightAboveFeet);
        assertEquals(16, config.verticalRingSegments);
        assertEquals("#DD40D9FF", config.rawRingColor);
        assertEquals("#CCFFC44D", config.blockRingColor);
        assertEquals("#DD62FF58", config.practicalRingColor);
    }
}
