/*
 * Hooks the client's waypoint packet handler so that TriangulationService receives the very packet
 * the game just handled, which is how track, update and untrack operations reach the mod. The TAIL
 * injection runs after handleWaypoint's body and, not being cancellable, cannot stop it.
 */
package de.valdano.triangulator.mixin;

import de.valdano.triangulator.triangulation.TriangulationService;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each tracked waypoint packet on to the service once the game has handled it.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {

    @Inject(method = "handleWaypoint", at = @At("TAIL"))
    private void triangulator$onHandleWaypoint(ClientboundTrackedWaypointPacket packet, CallbackInfo ci) {
        TriangulationService.getInstance().onPacket(packet);
    }
}
