// Stand-in for the game itself: Minecraft is not served here. It loads the mods on the class path,
// then reads one command a line from standard input (the README lists them) until EOF or quit.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private Main() {
    }

    /**
     * Unlike the game's main, which parses its launch options, this one ignores args.
     */
    public static void main(String[] args) throws IOException {
        Minecraft minecraft = Minecraft.getInstance();
        loadMods();
        for (KeyMapping key : KeyMappingHelper.registered().values()) {
            System.out.printf("key mapping: %s, %s, %s%n", Component.translatable(key.getName()).getString(),
                    key.getCategory().label().getString(), key.isUnbound() ? "not bound" : "bound");
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            try {
                run(minecraft, line.trim());
            } catch (RuntimeException e) {
                System.out.println("cannot run '" + line.trim() + "': " + e);
            }
        }
    }

    public static void loadMods() {
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
    }

    private static void run(Minecraft minecraft, String line) {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> { }
            case "press" -> KeyMappingHelper.registered().get(argument).press();
            case "tick" -> tick(minecraft);
            case "target" -> target(minecraft, argument.equals("none") ? null : Double.valueOf(argument));
            case "frame" -> describe(minecraft, frame(minecraft)).forEach(System.out::println);
            case "menu" -> {
                openMenus(minecraft);
                show(minecraft);
            }
            case "click", "scroll", "esc" -> {
                Screen screen = minecraft.screen;
                if (screen != null && words[0].equals("click")) {
                    screen.children().get(Integer.parseInt(argument)).onPress();
                } else if (screen != null && words[0].equals("scroll")) {
                    screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0.0, Double.parseDouble(argument));
                } else if (screen != null) {
                    screen.onClose();
                }
                show(minecraft);
            }
            default -> System.out.println("unknown command: " + line);
        }
    }

    /** One client tick: the end-of-tick listeners. */
    public static void tick(Minecraft minecraft) {
        // The game fires these listeners at the end of its own full tick, but here a tick is
        // nothing else.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    /** A 0.6x1.8x0.6 entity centred the distance in front of the player (+Z) is aimed at, or nothing. */
    public static void target(Minecraft minecraft, Double distance) {
        if (distance == null) {
            minecraft.hitResult = null;
            return;
        }
        Vec3 feet = minecraft.player.getPosition(1.0F);
        // The game sets hitResult from the player's aim every frame, but here only this command
        // changes it, so it stays until replaced.
        minecraft.hitResult = new EntityHitResult(new Entity(new Vec3(feet.x, feet.y, feet.z + distance), 0.6, 1.8));
    }

    /** One level render, the camera at the player's eye; the returned collector holds every vertex. */
    public static SubmitNodeCollector frame(Minecraft minecraft) {
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = minecraft.player.getEyePosition(1.0F);
        state.cameraRenderState.initialized = true;
        LevelRenderContext context = new LevelRenderContext(state, new SubmitNodeCollector(), new PoseStack());
        // Fabric fires this during the game's level render with its own state, but here a fresh
        // state and collector make up one frame.
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        return context.submitNodeCollector();
    }

    /**
     * A line a colour: the quads, and the min..max of the vertices' horizontal distance from the
     * player's feet and of their height above them.
     */
    public static List<String> describe(Minecraft minecraft, SubmitNodeCollector collector) {
        Vec3 feet = minecraft.player.getPosition(1.0F);
        Vec3 camera = minecraft.player.getEyePosition(1.0F);
        Map<Integer, DoubleSummaryStatistics[]> byColor = new LinkedHashMap<>();
        for (SubmitNodeCollector.Vertex vertex : collector.vertices) {
            DoubleSummaryStatistics[] stats = byColor.computeIfAbsent(vertex.color(),
                    color -> new DoubleSummaryStatistics[] {new DoubleSummaryStatistics(), new DoubleSummaryStatistics()});
            stats[0].accept(Math.hypot(camera.x + vertex.position().x - feet.x, camera.z + vertex.position().z - feet.z));
            stats[1].accept(camera.y + vertex.position().y - feet.y);
        }
        List<String> lines = new ArrayList<>();
        byColor.forEach((color, stats) -> lines.add(String.format(Locale.ROOT,
                "#%08X %d quads, %.2f..%.2f from the feet, %.2f..%.2f above them", color, stats[0].getCount() / 4,
                stats[0].getMin(), stats[0].getMax(), stats[1].getMin(), stats[1].getMax())));
        return lines;
    }

    /** Opens each Mod Menu config screen, the open screen its parent. */
    public static void openMenus(Minecraft minecraft) {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            minecraft.gui.setScreen(api.getModConfigScreenFactory().create(minecraft.screen));
        }
    }

    private static void show(Minecraft minecraft) {
        if (minecraft.screen == null) {
            System.out.println("no screen");
        } else {
            minecraft.screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, 1.0F);
        }
    }
}
