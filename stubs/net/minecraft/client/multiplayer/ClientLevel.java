// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only whether one is loaded
// matters to the mod.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
