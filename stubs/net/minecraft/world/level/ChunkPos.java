// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: a chunk's column coordinates.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** Packs both coordinates into one key, x in the low 32 bits and z in the high 32. */
    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }
}
