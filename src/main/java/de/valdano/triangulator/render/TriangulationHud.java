/*
 * Draws a HUD panel in the top-left corner with one or two lines of text per tracked target. A
 * target with a direct position shows it along with a hint on whether it is exact or approximate.
 * Otherwise a least-squares estimate is shown with its error and a geometry hint, and without an
 * estimate the line explains what is still missing. The lines are collected first so the panel
 * width can fit the widest text, then the background and the text are drawn. Rendering is skipped
 * when the config flag is off, the HUD is hidden, or no player or level exists.
 */
package de.valdano.triangulator.render;

import de.valdano.triangulator.config.TriConfig;
import de.valdano.triangulator.triangulation.LeastSquaresTriangulator;
import de.valdano.triangulator.waypoint.TrackedTarget;
import de.valdano.triangulator.waypoint.WaypointStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/**
 * Kompaktes HUD, das für jedes verfolgte Ziel die direkte Position oder die
 * aktuelle Triangulationsschätzung anzeigt.
 */
public final class TriangulationHud {

    private TriangulationHud() {}

    public static void register() {
        // Added last, so it draws after the HUD elements registered before it.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("locator-triangulator", "hud"),
                TriangulationHud::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        if (!TriConfig.get().hudEnabled) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden()) return;

        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return;

        // Copied into a new list so that sorting does not reorder the store's own collection.
        List<TrackedTarget> targets = new ArrayList<>(WaypointStore.getInstance().all());
        // Sorts by player UUID with null UUIDs last, then by id, which keeps the order stable from
        // frame to frame.
        targets.sort(Comparator
                .comparing((TrackedTarget target) -> target.playerUuid,
                        Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(target -> target.id));

        List<HudLine> lines = new ArrayList<>();
        lines.add(new HudLine("Spieler-Ortung  |  J: ein/aus", 0xFFFFFFFF));

        if (targets.isEmpty()) {
            lines.add(new HudLine("Warte auf Spieler-Peilungen ...", 0xFFFFAA00));
        } else {
            for (TrackedTarget t : targets) {
                Optional<TrackedTarget.DirectPosition> directPosition = t.directPosition();
                // A direct position takes precedence over any estimate; the continue skips the
                // estimate branch for that target.
                if (directPosition.isPresent()) {
                    TrackedTarget.DirectPosition position = directPosition.get();
                    double distance = Math.hypot(position.x() - p.getX(), position.z() - p.getZ());
                    lines.add(new HudLine(String.format("%s  %s X %.0f Z %.0f  |  %.0fm",
                            t.name(), position.approximate() ? "~" : "",
                            position.x(), position.z(), distance), t.color | 0xFF000000));
                    lines.add(new HudLine(
                            position.approximate()
                                    ? "Ungefähre Chunk-Position; weiter annähern"
                                    : "Direkte Locator-Position verfügbar",
                            position.approximate() ? 0xFFFFAA00 : 0xFF55FF55));
                    continue;
                }

                Optional<LeastSquaresTriangulator.Result> estimate = t.estimate();
                if (estimate.isPresent()) {
                    LeastSquaresTriangulator.Result r = estimate.get();
                    double dx = r.x() - p.getX(), dz = r.z() - p.getZ();
                    double dist = Math.hypot(dx, dz);
                    lines.add(new HudLine(String.format(
                            "%s  X %.0f  Z %.0f  | %.0fm  ±%.1fm",
                            t.name(), r.x(), r.z(), dist, r.rmsResidual()), t.color | 0xFF000000));
                    // The second line warns when the bearings are too close to parallel and
                    // otherwise notes that more distance improves accuracy.
                    lines.add(new HudLine(
                            r.illConditioned() ? "Weiter seitlich bewegen: Peilwinkel zu ähnlich"
                                    : "Peilwinkel reichen; mehr Abstand verbessert die Genauigkeit",
                            r.illConditioned() ? 0xFFFFAA00 : 0xFF55FF55));
                } else {
                    int samples = t.sampleCount();
                    int required = TriConfig.get().minSamplesForEstimate;
                    // With no estimate: zero samples means waiting for the first bearing, fewer
                    // than the configured minimum shows progress such as 1/2, and enough samples
                    // without a result is reported as bearings that are too similar.
                    String status = samples == 0
                            ? String.format("%s  Warte auf erste Peilung", t.name())
                            : samples < required
                                    ? String.format("%s  Peilungen %d/%d – Standpunkt wechseln",
                                            t.name(), samples, required)
                                    : String.format("%s  Peilwinkel zu ähnlich – seitlich bewegen",
                                            t.name());
                    lines.add(new HudLine(status, 0xFFFFAA00));
                }
            }
        }

        // Layout: each line takes 12 pixels plus 4 pixels of padding at the top and bottom, so
        // three lines give a height of 44. The text starts 7 pixels in and the width adds 12,
        // leaving 5 pixels on the right.
        int x = 8, y = 8;
        int textWidth = 0;
        for (HudLine line : lines) {
            textWidth = Math.max(textWidth, mc.font.width(line.text()));
        }
        int width = textWidth + 12;
        int height = lines.size() * 12 + 8;
        // Halbtransparenter Hintergrund mit vertikaler Akzentlinie.
        g.fill(x, y, x + width, y + height, 0xA0000000);
        // A 2-pixel accent bar drawn over the left edge of the background.
        g.fill(x, y, x + 2, y + height, 0xFF55AAFF);
        for (HudLine line : lines) {
            g.text(mc.font, line.text(), x + 7, y + 4, line.color(), false);
            y += 12;
        }
    }

    /**
     * Text paired with its ARGB colour, so the width can be measured before anything is drawn.
     */
    private record HudLine(String text, int color) {}
}
