// Stand-in for Minecraft's ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;

public class ClientPacketListener {
    /** Host side. */
    public final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    /** The game's own locator-bar work is not rebuilt; mixins run at its end. */
    public void handleWaypoint(ClientboundTrackedWaypointPacket packet) {
    }
}
