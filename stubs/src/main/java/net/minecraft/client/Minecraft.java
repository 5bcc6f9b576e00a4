// Stand-in for the game client: Minecraft is not served here. One level, with the player standing
// at (0.5, 64.0, 0.5).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player = new LocalPlayer(new Vec3(0.5, 64.0, 0.5));
    public ClientLevel level = new ClientLevel();
    public HitResult hitResult;
    public Screen screen;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    // Nothing moves between ticks, so every frame is drawn at the end of one.
    private final DeltaTracker deltaTracker = runsNormally -> 1.0F;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }
}
