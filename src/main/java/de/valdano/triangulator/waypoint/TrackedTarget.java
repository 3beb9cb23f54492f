/*
 * Holds per-target state shared by packet handling and the periodic recompute: a bounded FIFO of
 * bearing samples, the latest least-squares estimate and an optional direct position. Access to
 * samples, estimate and direct position is synchronized on the instance, while name, color and
 * lastSeenMillis are volatile and written without the lock.
 */
package de.valdano.triangulator.waypoint;

import de.valdano.triangulator.triangulation.BearingSample;
import de.valdano.triangulator.triangulation.LeastSquaresTriangulator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class TrackedTarget {
    public record DirectPosition(double x, double z, boolean approximate) {
    }

    public final String id;
    public final UUID playerUuid;
    private volatile String name;
    public volatile int color = 0xFFFFFF;
    /**
     * Set to wall-clock time by setDirectPosition and to the sample's own timestamp by addSample.
     */
    public volatile long lastSeenMillis;
    private final Deque<BearingSample> samples = new ArrayDeque<>();
    private Optional<LeastSquaresTriangulator.Result> estimate = Optional.empty();
    private DirectPosition directPosition;

    public TrackedTarget(String id, UUID playerUuid, String name) {
        this.id = id;
        this.playerUuid = playerUuid;
        // Without a name, the id is shown.
        this.name = name != null ? name : id;
    }

    public String name() {
        return name;
    }

    public void updateName(String name) {
        if (name != null && !name.isBlank()) {
            this.name = name;
        }
    }

    public synchronized void setDirectPosition(double x, double z, boolean approximate) {
        this.directPosition = new DirectPosition(x, z, approximate);
        this.lastSeenMillis = System.currentTimeMillis();
    }

    public synchronized void clearDirectPosition() {
        this.directPosition = null;
    }

    public synchronized Optional<DirectPosition> directPosition() {
        return Optional.ofNullable(directPosition);
    }

    public synchronized void addSample(BearingSample sample, int maxSamples) {
        samples.addLast(sample);
        // Oldest samples go first: with maxSamples 3, a fourth sample evicts the first. A
        // maxSamples of 0 or less empties the deque, new sample included.
        while (samples.size() > maxSamples) {
            samples.removeFirst();
        }
        this.lastSeenMillis = sample.timestampMillis();
    }

    public synchronized void removeSamplesOlderThan(long cutoffMillis) {
        // A sample stamped exactly at the cutoff is kept.
        samples.removeIf(s -> s.timestampMillis() < cutoffMillis);
    }

    public synchronized int sampleCount() {
        return samples.size();
    }

    public synchronized List<BearingSample> snapshot() {
        // Returns a copy, so callers can iterate while other threads add or prune samples.
        return new ArrayList<>(samples);
    }

    public synchronized void setEstimate(Optional<LeastSquaresTriangulator.Result> estimate) {
        this.estimate = estimate;
    }

    public synchronized Optional<LeastSquaresTriangulator.Result> estimate() {
        return estimate;
    }
}
