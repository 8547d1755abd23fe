// Stand-in for Minecraft's net.minecraft.world.entity.Entity: an id, a position and a vehicle.
package net.minecraft.world.entity;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final int id;
    private Vec3 position;
    private Entity vehicle;

    public Entity(int id, double x, double y, double z) {
        this.id = id;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * Unlike Minecraft, this only records the vehicle: there is no passenger list, no checks and
     * no boolean result.
     */
    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public int getId() {
        return id;
    }

    public Vec3 position() {
        return position;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(position.x) >> 4, (int) Math.floor(position.z) >> 4);
    }
}
