// Stand-in for Minecraft's ClientboundTrackedWaypointPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.world.waypoints.TrackedWaypoint;

/**
 * Unlike Minecraft's packet, implements no Packet interface.
 */
public record ClientboundTrackedWaypointPacket(Operation operation, TrackedWaypoint waypoint) {
    public enum Operation {
        TRACK, UNTRACK, UPDATE
    }
}
