// Stand-in for the game's client level: Minecraft is not served here. It is only there or not.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
}
