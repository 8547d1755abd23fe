// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, the player on this client.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(int id, double x, double y, double z) {
        super(id, x, y, z);
    }
}
