// Stand-in for the game's player: Minecraft is not served here. Its reach is the game's default.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Entity {
    private static final double EYE_HEIGHT = 1.62;

    public LocalPlayer(Vec3 feet) {
        super(feet, 0.6, 1.8);
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 feet = getPosition(partialTick);
        return new Vec3(feet.x, feet.y + EYE_HEIGHT, feet.z);
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    /** True when the point of the box nearest the eye lies within entity reach plus the tolerance. */
    public boolean isWithinAttackRange(ItemStack item, AABB box, double tolerance) {
        Vec3 eye = getEyePosition(1.0F);
        double dx = Math.clamp(eye.x, box.minX, box.maxX) - eye.x;
        double dy = Math.clamp(eye.y, box.minY, box.maxY) - eye.y;
        double dz = Math.clamp(eye.z, box.minZ, box.maxZ) - eye.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= entityInteractionRange() + tolerance;
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("action bar: " + message.getString());
    }
}
