package de.valdano.triangulator.triangulation;

/**
 * A single bearing observation of a tracked waypoint.
 *
 * <p>{@code azimuthRad} is the bearing in radians on the XZ plane (Y is ignored); the
 * corresponding unit direction is {@code (-sin(azimuthRad), cos(azimuthRad))}.</p>
 */
public record BearingSample(double observerX, double observerZ, double azimuthRad, long timestampMillis) {
}
