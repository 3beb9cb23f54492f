/*
 * Routes tracked-waypoint packets into the shared WaypointStore and periodically re-estimates each
 * target's position. An untrack operation drops the target, block and chunk waypoints set a direct
 * position, and azimuth waypoints append a bearing sample taken from the local player's current
 * X/Z. tick recomputes only on every recalcIntervalTicks-th call: it prunes samples past the TTL,
 * then solves each target with age-weighted samples through LeastSquaresTriangulator. Waypoint
 * variants are recognised by class simple name and their fields are read reflectively. The only
 * mutable state here is the tick counter; start empties the store.
 */
package de.valdano.triangulator.triangulation;

import de.valdano.triangulator.LocatorBarTriangulator;
import de.valdano.triangulator.config.TriConfig;
import de.valdano.triangulator.waypoint.TrackedTarget;
import de.valdano.triangulator.waypoint.WaypointStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.waypoints.TrackedWaypoint;

/**
 * Turns tracked waypoint packets into direct positions or bearing samples on the
 * tracked targets, and periodically recomputes the least-squares estimate of each
 * target's position.
 */
public final class TriangulationService {
    private static final TriangulationService INSTANCE = new TriangulationService();

    public static TriangulationService getInstance() {
        return INSTANCE;
    }

    /**
     * Counts tick calls since the last recompute and is reset to zero when it reaches
     * recalcIntervalTicks, so an interval of 20 solves on every 20th call and an interval of 1 or
     * less solves on every call.
     */
    private int tickCounter;

    private TriangulationService() {
    }

    /**
     * Discards every target together with its samples and estimate.
     */
    public void start() {
        WaypointStore.getInstance().clear();
    }

    public void onPacket(ClientboundTrackedWaypointPacket packet) {
        // Exceptions from a single packet are logged instead of propagated.
        try {
            handle(packet);
        } catch (RuntimeException e) {
            LocatorBarTriangulator.LOGGER.error("Unable to process tracked waypoint packet", e);
        }
    }

    private void handle(ClientboundTrackedWaypointPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        TrackedWaypoint waypoint = packet.waypoint();
        // The id is the UUID string when the left side is present, otherwise the right-side
        // string; if neither is present, orElseThrow throws, and onPacket logs the exception.
        String id = waypoint.id().left()
                .map(UUID::toString)
                .orElseGet(() -> waypoint.id().right().orElseThrow());

        // The operation is compared by its string form, and an untrack skips every update below.
        if (packet.operation().toString().equals("UNTRACK")) {
            WaypointStore.getInstance().remove(id);
            return;
        }

        // The uuid is null for string ids, so resolveName returns null and the target keeps its id
        // as its name.
        UUID uuid = waypoint.id().left().orElse(null);
        // Reuse an existing target so its color and accumulated samples are kept.
        TrackedTarget target = WaypointStore.getInstance()
                .getOrCreate(id, uuid, resolveName(mc, uuid));
        // getOrCreate uses the name only when it creates a target, so an existing target is
        // refreshed here; a null or blank result leaves the old name.
        target.updateName(resolveName(mc, uuid));
        // 0xFFFFFFFF is both the fallback when the icon has no color and a value that is never
        // stored, so a target keeps the last non-white color it received.
        int color = waypoint.icon().color.orElse(0xFFFFFFFF);
        if (color != 0xFFFFFFFF) {
            target.color = color;
        }

        // A direct position wins over an azimuth, and returning here records no bearing sample for
        // this packet.
        TrackedTarget.DirectPosition directPosition = extractDirectPosition(waypoint);
        if (directPosition != null) {
            target.setDirectPosition(directPosition.x(), directPosition.z(), directPosition.approximate());
            return;
        }

        Double azimuth = extractAzimuth(waypoint);
        if (azimuth != null) {
            // The direct position is cleared before the player check, so an azimuth packet drops
            // it even when no sample can be recorded.
            target.clearDirectPosition();
            LocalPlayer player = mc.player;
            if (player == null) {
                return;
            }
            // Normalize azimuth to (-π, π] so downstream vector math is stable.
            double theta = Math.atan2(Math.sin(azimuth), Math.cos(azimuth));
            long now = System.currentTimeMillis();
            // The observer position is the local player's position at packet arrival; addSample
            // drops the oldest samples beyond maxSamplesPerTarget.
            target.addSample(new BearingSample(player.getX(), player.getZ(), theta, now),
                    TriConfig.get().maxSamplesPerTarget);
        }
    }

    public void tick(Minecraft mc) {
        if (++tickCounter < TriConfig.get().recalcIntervalTicks) {
            return;
        }
        tickCounter = 0;

        // Samples with a timestamp strictly below this cutoff are removed.
        long cutoff = System.currentTimeMillis() - TriConfig.get().sampleTtlMillis;
        for (TrackedTarget t : WaypointStore.getInstance().all()) {
            t.updateName(resolveName(mc, t.playerUuid));
            t.removeSamplesOlderThan(cutoff);
            // Below the minimum, the estimate is cleared instead of left stale.
            if (t.sampleCount() < TriConfig.get().minSamplesForEstimate) {
                t.setEstimate(Optional.empty());
                continue;
            }
            List<LeastSquaresTriangulator.WeightedSample> weighted = new ArrayList<>();
            // snapshot returns a copy, so the solve runs outside the target's lock.
            for (BearingSample s : t.snapshot()) {
                weighted.add(new LeastSquaresTriangulator.WeightedSample(s, weight(s)));
            }
            // An empty result, with fewer than two samples or a near-singular system, replaces any
            // previous estimate.
            t.setEstimate(LeastSquaresTriangulator.solve(weighted));
        }
    }

    /**
     * Newer samples weigh more: age 0 gives 1.0, 10 s gives 0.5, and 30 s gives 0.25.
     */
    private static double weight(BearingSample s) {
        long age = System.currentTimeMillis() - s.timestampMillis();
        // 1 / (1 + age_ms / 10000.0)
        return 1.0 / (1.0 + age / 10000.0);
    }

    /**
     * Looks up the tab-list profile first, then the players loaded in the level; it returns null
     * without a uuid, or when neither lookup finds it.
     */
    private static String resolveName(Minecraft mc, UUID uuid) {
        if (uuid == null) {
            return null;
        }
        ClientPacketListener listener = mc.getConnection();
        if (listener != null) {
            PlayerInfo entry = listener.getPlayerInfo(uuid);
            if (entry != null && entry.getProfile() != null) {
                return entry.getProfile().name();
            }
        }
        if (mc.level != null) {
            for (AbstractClientPlayer player : mc.level.players()) {
                if (player.getUUID().equals(uuid)) {
                    return player.getName().getString();
                }
            }
        }
        return null;
    }

    private static TrackedTarget.DirectPosition extractDirectPosition(TrackedWaypoint waypoint) {
        String waypointType = waypoint.getClass().getSimpleName();

        String fieldName;
        boolean approximate;
        // The position field to read and whether the result is approximate both depend on the
        // variant's class simple name.
        if (waypointType.equals("Vec3iWaypoint")) {
            fieldName = "vector";
            approximate = false;
        } else if (waypointType.equals("ChunkWaypoint")) {
            fieldName = "chunkPos";
            approximate = true;
        } else {
            return null;
        }

        // The waypoint variant is identified by class name and its position is read
        // reflectively from the named field; failures are logged and yield no position.
        try {
            Field field = waypoint.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(waypoint);

            if (!approximate && value instanceof Vec3i vector) {
                // Adding 0.5 centres the block: block (10, -3) gives (10.5, -2.5).
                return new TrackedTarget.DirectPosition(vector.getX() + 0.5, vector.getZ() + 0.5, false);
            }
            // A chunk only gives its middle block, so the position is flagged approximate.
            if (approximate && value instanceof ChunkPos chunk) {
                return new TrackedTarget.DirectPosition(chunk.getMiddleBlockX() + 0.5,
                        chunk.getMiddleBlockZ() + 0.5, true);
            }
            // A value of an unexpected type falls through to the null return.
            LocatorBarTriangulator.LOGGER.warn("Unexpected value in {} waypoint field", fieldName);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LocatorBarTriangulator.LOGGER.error("Unable to read {} waypoint position", fieldName, e);
        }
        return null;
    }

    private static Double extractAzimuth(TrackedWaypoint waypoint) {
        // Same reflective pattern as above: read the `angle` field of an AzimuthWaypoint.
        if (!waypoint.getClass().getSimpleName().equals("AzimuthWaypoint")) {
            return null;
        }
        try {
            Field angle = waypoint.getClass().getDeclaredField("angle");
            angle.setAccessible(true);
            Object value = angle.get(waypoint);
            // A non-numeric field value yields null, so no sample is added.
            return value instanceof Number number ? number.doubleValue() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LocatorBarTriangulator.LOGGER.error("Unable to read azimuth from tracked waypoint", e);
            return null;
        }
    }
}
