// Stand-in for Minecraft's Vec3i.
package net.minecraft.core;

public record Vec3i(int x, int y, int z) {
    public int getX() { return x; }
    public int getZ() { return z; }
}
