/*
 * Holds the display settings as public fields that Gson maps to and from a pretty-printed JSON
 * file in the loader's config directory. One shared object in INSTANCE is read and edited directly
 * by the rest of the client. load replaces INSTANCE from disk, upgrades older files by
 * configVersion, clamps values through sanitize and writes the result back. save sanitizes
 * INSTANCE again before every write, so values set anywhere reach disk within their ranges. Colors
 * stay strings until parseColor turns them into packed ARGB ints.
 */
package com.telverel.reachring;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public final class ReachRingConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("reach-ring-display.json");

    /**
     * Reassigned by load and by the screen's defaults button, so a reference kept from before
     * either call points at an object that save no longer writes.
     */
    public static ReachRingConfig INSTANCE = new ReachRingConfig();

    /**
     * Read by applyCompatibilityDefaults to pick which upgrade steps run; both steps leave it at
     * 3.
     */
    public int configVersion = 3;
    public boolean showRawReachRing = true;
    public boolean showPracticalHitRing = false;
    public boolean showBlockReachRing = false;
    public boolean showVerticalAxisRings = false;
    public boolean showTargetReachIndicator = true;
    public boolean showNotAttackableTargetIndicator = true;

    public double rawRingHeightAboveFeet = 0.90;
    public double practicalRingHeightAboveFeet = 0.90;
    public double blockRingHeightAboveFeet = 0.90;
    public double heightAdjustStep = 0.10;
    public double horizontalRingVerticalSeparation = 0.015;

    public double rawRingThickness = 0.14;
    public double practicalRingThickness = 0.14;
    public double blockRingThickness = 0.12;
    public double axisRingThickness = 0.10;
    public double targetIndicatorThickness = 0.045;

    public int horizontalRingSegments = 72;
    public int verticalRingSegments = 48;

    // Colors as #AARRGGBB.
    public String rawRingColor = "#DD40D9FF";
    public String practicalRingColor = "#DD62FF58";
    public String blockRingColor = "#CCFFC44D";
    public String verticalXRingColor = "#CCFF4040";
    public String verticalZRingColor = "#CC456CFF";
    public String targetAttackableColor = "#EEFF3030";
    public String targetNotAttackableColor = "#EEE6A800";

    public static void load() {
        // A first run writes the defaults out at once, so the next load takes the read path below.
        if (!Files.exists(CONFIG_PATH)) {
            INSTANCE = new ReachRingConfig();
            save();
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            ReachRingConfig loaded = GSON.fromJson(reader, ReachRingConfig.class);
            // Gson returns null for an empty file, and defaults take its place.
            INSTANCE = loaded != null ? loaded : new ReachRingConfig();
            INSTANCE.applyCompatibilityDefaults();
            INSTANCE.sanitize();
            // Writing back stores the upgraded version number and any clamped or upper-cased
            // values.
            save();
        } catch (Exception ignored) {
            // Reached on malformed JSON as well as on read failures; in every case the in-memory
            // settings fall back to defaults.
            INSTANCE = new ReachRingConfig();
            // Keep the unreadable file beside the defaults, so hand edits are not lost.
            try {
                Files.copy(CONFIG_PATH, CONFIG_PATH.resolveSibling("reach-ring-display.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyFailed) {
                // If the backup cannot be made, nothing is written, so the unreadable file stays
                // in place and the defaults apply only in memory.
                return;
            }
            save();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // The key handlers and the screen assign fields directly, so clamping here keeps their
            // edits within range before they are written.
            INSTANCE.sanitize();
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException ignored) {
            // Do not crash Minecraft just because a config file could not be written.
        }
    }

    private void applyCompatibilityDefaults() {
        // Steps run in order, so a version 1 file passes through both and ends at 3.
        if (this.configVersion < 2) {
            // Cap geometry carried over from version 1 configs.
            this.rawRingThickness = Math.min(this.rawRingThickness, 0.18);
            this.practicalRingThickness = Math.min(this.practicalRingThickness, 0.18);
            this.blockRingThickness = Math.min(this.blockRingThickness, 0.16);
            this.axisRingThickness = Math.min(this.axisRingThickness, 0.14);
            // Segment counts are capped here and later raised to the sanitize minimums; e.g. 200
            // horizontal segments become 72.
            this.horizontalRingSegments = Math.min(this.horizontalRingSegments, 72);
            this.verticalRingSegments = Math.min(this.verticalRingSegments, 48);
            this.configVersion = 2;
        }
        if (this.configVersion < 3) {
            // Unlike the caps above, this overwrites the target indicator settings outright,
            // whatever values the file held.
            this.showTargetReachIndicator = true;
            this.showNotAttackableTargetIndicator = true;
            this.targetIndicatorThickness = 0.045;
            this.targetAttackableColor = "#EEFF3030";
            this.targetNotAttackableColor = "#EEE6A800";
            this.configVersion = 3;
        }
    }

    /**
     * Clamps each height, step, thickness and segment field into a fixed range and replaces
     * malformed colors with their defaults; e.g. rawRingThickness 0.5 becomes 0.35, a NaN height
     * becomes -0.25, and "#dd40d9ff " becomes "#DD40D9FF".
     */
    public void sanitize() {
        this.rawRingHeightAboveFeet = clamp(this.rawRingHeightAboveFeet, -0.25, 2.50);
        this.practicalRingHeightAboveFeet = clamp(this.practicalRingHeightAboveFeet, -0.25, 2.50);
        this.blockRingHeightAboveFeet = clamp(this.blockRingHeightAboveFeet, -0.25, 2.50);
        this.heightAdjustStep = clamp(this.heightAdjustStep, 0.01, 0.50);
        this.horizontalRingVerticalSeparation = clamp(this.horizontalRingVerticalSeparation, 0.00, 0.10);

        this.rawRingThickness = clamp(this.rawRingThickness, 0.01, 0.35);
        this.practicalRingThickness = clamp(this.practicalRingThickness, 0.01, 0.35);
        this.blockRingThickness = clamp(this.blockRingThickness, 0.01, 0.35);
        this.axisRingThickness = clamp(this.axisRingThickness, 0.01, 0.35);
        this.targetIndicatorThickness = clamp(this.targetIndicatorThickness, 0.01, 0.20);
        this.horizontalRingSegments = clamp(this.horizontalRingSegments, 24, 144);
        this.verticalRingSegments = clamp(this.verticalRingSegments, 16, 144);

        this.rawRingColor = validColorOr(this.rawRingColor, "#DD40D9FF");
        this.practicalRingColor = validColorOr(this.practicalRingColor, "#DD62FF58");
        this.blockRingColor = validColorOr(this.blockRingColor, "#CCFFC44D");
        this.verticalXRingColor = validColorOr(this.verticalXRingColor, "#CCFF4040");
        this.verticalZRingColor = validColorOr(this.verticalZRingColor, "#CC456CFF");
        this.targetAttackableColor = validColorOr(this.targetAttackableColor, "#EEFF3030");
        this.targetNotAttackableColor = validColorOr(this.targetNotAttackableColor, "#EEE6A800");
    }

    public static int parseColor(String value, String fallback) {
        // Eight hex digits can exceed Integer.MAX_VALUE, so they are parsed as a long and
        // narrowed; the cast keeps the low 32 bits, so "#DD40D9FF" gives 0xDD40D9FF, a negative
        // int whose top byte is alpha.
        return (int) Long.parseLong(validColorOr(value, fallback).substring(1), 16);
    }

    /**
     * After trimming, accepts only '#' followed by exactly eight hex digits and upper-cases them;
     * null, "#FFF" or a six-digit RGB color all yield fallback.
     */
    private static String validColorOr(String value, String fallback) {
        if (value == null) return fallback;
        String trimmed = value.trim();
        if (trimmed.matches("#[0-9a-fA-F]{8}")) return trimmed.toUpperCase();
        return fallback;
    }

    private static double clamp(double value, double min, double max) {
        // NaN would pass through Math.min and Math.max unchanged, so non-finite values are mapped
        // to min here; positive infinity goes to min as well, not max.
        if (Double.isNaN(value) || Double.isInfinite(value)) return min;
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
