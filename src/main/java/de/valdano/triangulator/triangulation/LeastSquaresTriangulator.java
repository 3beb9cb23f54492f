package de.valdano.triangulator.triangulation;

import java.util.List;
import java.util.Optional;

/**
 * Stateless solver that estimates a 2D target position from a set of bearing samples
 * via the closed-form least-squares intersection of lines.
 *
 * <p>Each sample, taken from an observer at {@code (z_x, z_z)}, defines a line by
 * its unit direction {@code d = (-sin(θ), cos(θ))}. The perpendicular projector onto
 * that direction is {@code P_i = I − d d^T}. The least-squares target {@code T} minimizes
 * {@code Σ ||T − z_i||^2_{P_i}} and therefore solves {@code (Σ A_i) · T = Σ A_i · z_i}
 * with {@code A_i = P_i}, with per-sample weights {@code w_i} folded into both sides.</p>
 *
 * <p>No SVD is required since a 2×2 symmetric system is solved analytically. The reported
 * residual is the weighted RMS perpendicular distance of the target from each line.</p>
 */
public final class LeastSquaresTriangulator {

    private LeastSquaresTriangulator() {
    }

    public record Result(double x, double z, double rmsResidual, int sampleCount, boolean illConditioned) {
    }

    public record WeightedSample(BearingSample sample, double weight) {
    }

    /**
     * Solves the weighted line-intersection system. Returns {@link Optional#empty()} when
     * there are fewer than two samples or when the matrix is degenerate (e.g. all bearings
     * parallel); {@link Result#illConditioned()} is set when the determinant is small
     * relative to the trace so callers can surface a warning instead of breaking.
     */
    public static Optional<Result> solve(List<WeightedSample> samples) {
        // With one sample the summed projector has rank one and cannot be inverted, so at least
        // two bearings are required.
        if (samples.size() < 2) {
            return Optional.empty();
        }
        // build A = Σ w P_i, b = Σ w P_i z_i
        double axx = 0, axz = 0, azz = 0;
        double bx = 0, bz = 0;
        for (WeightedSample ws : samples) {
            BearingSample s = ws.sample();
            double theta = s.azimuthRad();
            double dx = -Math.sin(theta);
            double dz = Math.cos(theta);
            // P = I - d d^T = [[1 - dx*dx, -dx*dz], [-dx*dz, 1 - dz*dz]]
            double pxx = 1 - dx * dx;
            double pxz = -dx * dz;
            double pzz = 1 - dz * dz;
            axx += ws.weight() * pxx;
            axz += ws.weight() * pxz;
            azz += ws.weight() * pzz;
            // P * z_i
            bx += ws.weight() * (pxx * s.observerX() + pxz * s.observerZ());
            bz += ws.weight() * (pxz * s.observerX() + pzz * s.observerZ());
        }

        // Each P_i is positive semidefinite, so for non-negative weights det is never negative.
        // Example: bearings 0 and π/2 with weight 1 give P = [[1,0],[0,0]] and [[0,0],[0,1]], so A
        // = I, det 1, trace 2.
        double det = axx * azz - axz * axz;
        double trace = axx + azz;
        // Soft conditioning check: a tiny trace or a determinant that is small relative to
        // the squared trace marks the estimate as unreliable without discarding it.
        boolean ill = trace < 1e-9 || det < 1e-6 * ((trace * trace) * 0.25 + 1e-12) * samples.size();
        // The ill flag is computed before this exact-singularity exit, so near-parallel sets that
        // still invert are returned flagged rather than dropped.
        if (Math.abs(det) < 1e-12) {
            return Optional.empty();
        }

        // Cramer's rule for the 2×2 system A·T = b.
        double tx = (bx * azz - axz * bz) / det;
        double tz = (axx * bz - axz * bx) / det;

        // residual = Σ w_i * ||P_i (T - z_i)||^2 / Σ w_i, where ||.|| is Euclidean
        double sumW = 0;
        double sumRes = 0;
        for (WeightedSample ws : samples) {
            BearingSample s = ws.sample();
            double theta = s.azimuthRad();
            double dx = -Math.sin(theta);
            double dz = Math.cos(theta);
            double rx = tx - s.observerX();
            double rz = tz - s.observerZ();
            // t is the offset along the line. Subtracting it leaves the perpendicular miss. The
            // line runs both ways, so a target behind the observer fits equally well.
            double t = rx * dx + rz * dz;
            double px = rx - t * dx;
            double pz = rz - t * dz;
            sumW += ws.weight();
            sumRes += ws.weight() * (px * px + pz * pz);
        }
        // Zero total weight yields MAX_VALUE instead of a NaN from 0/0.
        double rms = sumW > 0 ? Math.sqrt(sumRes / sumW) : Double.MAX_VALUE;
        return Optional.of(new Result(tx, tz, rms, samples.size(), ill));
    }
}
