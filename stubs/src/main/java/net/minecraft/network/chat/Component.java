// Stand-in for the game's text: Minecraft is not served here. A translatable text is looked up in
// the assets/*/lang/en_us.json files on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    /** The text, or for a translatable one its English form (the key where there is none). */
    public String getString() {
        return translatable ? language().getOrDefault(text, text) : text;
    }

    private static synchronized Map<String, String> language() {
        // The map is loaded once and never reloaded, unlike the game's language, which is reloaded
        // with the resources and follows the chosen language.
        if (language != null) return language;
        language = new HashMap<>();
        try {
            for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                URI assets = url.toURI();
                if (assets.getScheme().equals("jar")) FileSystems.newFileSystem(assets, Map.of());
                List<Path> files;
                try (Stream<Path> namespaces = Files.list(Path.of(assets))) {
                    files = namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList();
                }
                for (Path file : files) {
                    language.putAll(new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, String>>() { }));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return language;
    }
}
