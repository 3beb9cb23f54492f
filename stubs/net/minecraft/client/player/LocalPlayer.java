// Stand-in for Minecraft's LocalPlayer.
package net.minecraft.client.player;

import java.util.UUID;

public final class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(UUID uuid, String name) { super(uuid, name); }
}
