// Stand-in for the game's entity: Minecraft is not served here. It stands still, its feet at its position.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Vec3 position;
    private final double width;
    private final double height;
    private boolean removed;

    public Entity(Vec3 position, double width, double height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public Vec3 getPosition(float partialTick) {
        return position;
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + height, position.z + half);
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }
}
