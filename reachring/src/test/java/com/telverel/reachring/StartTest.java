/*
 * Checks the mod's first start: with no config file in the config directory, loading the client
 * mods writes defaults at config version 3 and registers six key mappings in a fixed order, each
 * unbound and in the mod's own category.
 */
package com.telverel.reachring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startWritesDefaultsAndRegistersSixUnboundKeys() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("reach-ring-display.json");
        // Removing any earlier file makes this a first start, so the file read below must be the
        // one the mods just wrote.
        Files.deleteIfExists(file);

        Main.loadMods();

        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(3, written.get("configVersion").getAsInt());
        assertEquals("#DD40D9FF", written.get("rawRingColor").getAsString());
        // The registry keeps registration order, so this checks the order as well as the names,
        // each stripped of the shared key prefix.
        assertEquals(List.of("toggle_raw_ring", "toggle_practical_ring", "toggle_vertical_axis_rings",
                        "toggle_block_ring", "raise_horizontal_rings", "lower_horizontal_rings"),
                KeyMappingHelper.registered().keySet().stream().map(name -> name.substring("key.reach-ring-display.".length())).toList());
        for (KeyMapping key : KeyMappingHelper.registered().values()) {
            assertTrue(key.isUnbound());
            assertEquals("Reach Ring Display", key.getCategory().label().getString());
        }
    }
}
