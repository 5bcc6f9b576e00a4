// Stand-in for the game's item stack: Minecraft is not served here.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();
}
