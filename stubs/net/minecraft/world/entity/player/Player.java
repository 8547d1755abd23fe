// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

/**
 * In this stub Player extends Entity directly, whereas Minecraft's Player extends LivingEntity.
 */
public class Player extends Entity {
    public Player(int id, double x, double y, double z) {
        super(id, x, y, z);
    }
}
