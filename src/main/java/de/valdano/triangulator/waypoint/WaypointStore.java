/*
 * Process-wide map from waypoint id to TrackedTarget, backed by a ConcurrentHashMap so packet
 * handling and tick can use it concurrently; one target exists per id until it is removed or
 * cleared.
 */
package de.valdano.triangulator.waypoint;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WaypointStore {
    private static final WaypointStore INSTANCE = new WaypointStore();

    public static WaypointStore getInstance() {
        return INSTANCE;
    }

    private final Map<String, TrackedTarget> targets = new ConcurrentHashMap<>();

    private WaypointStore() {
    }

    /**
     * Returns the existing target for {@code id} or creates a fresh one.
     */
    public TrackedTarget getOrCreate(String id, UUID uuid, String name) {
        // Creation is atomic per key; for an existing id the uuid and name arguments are ignored.
        return targets.computeIfAbsent(id, k -> new TrackedTarget(k, uuid, name));
    }

    public Optional<TrackedTarget> get(String id) {
        return Optional.ofNullable(targets.get(id));
    }

    public void remove(String id) {
        targets.remove(id);
    }

    public void clear() {
        targets.clear();
    }

    public Collection<TrackedTarget> all() {
        // Returns the live values view, so removals show through and iteration is weakly
        // consistent rather than failing.
        return targets.values();
    }
}
