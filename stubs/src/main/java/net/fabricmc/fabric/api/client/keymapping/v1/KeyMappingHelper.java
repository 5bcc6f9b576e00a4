// Stand-in for Fabric API's key mapping registry, which is not served here.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        REGISTERED.put(keyMapping.getName(), keyMapping);
        return keyMapping;
    }

    /** The registered key mappings by name, in the order they were registered. */
    public static Map<String, KeyMapping> registered() {
        return REGISTERED;
    }
}
