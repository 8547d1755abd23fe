// Stand-in for Minecraft's net.minecraft.ChatFormatting: the colours and styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GRAY, GREEN, GOLD, RED, WHITE, YELLOW, BOLD
}
