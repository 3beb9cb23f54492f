// Stand-in for Minecraft's AbstractClientPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class AbstractClientPlayer {
    private final UUID uuid;
    private final String name;
    /** Host side. */
    public double x, z;

    public AbstractClientPlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public double getX() { return x; }
    public double getZ() { return z; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
}
