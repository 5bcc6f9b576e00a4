// Stand-in for the game's crosshair hit: Minecraft is not served here.
package net.minecraft.world.phys;

public abstract class HitResult {
}
