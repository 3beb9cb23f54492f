/*
 * Drives the mod end to end through one shared ExampleClient, feeding it session lines for
 * packets, ticks, keys, HUD frames and commands, then reads the WaypointStore singleton,
 * TriConfig, the config file or the printed lines. The store, the Minecraft instance and the
 * config file outlive each test, so clear() empties the store, puts the player at 0 0 and
 * registers Anna's player info before every test, and tests that change HUD or config state set it
 * back. The last tests call LeastSquaresTriangulator and TrackedTarget directly, without the host.
 */
package de.valdano.triangulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valdano.triangulator.config.TriConfig;
import de.valdano.triangulator.triangulation.BearingSample;
import de.valdano.triangulator.triangulation.LeastSquaresTriangulator;
import de.valdano.triangulator.waypoint.TrackedTarget;
import de.valdano.triangulator.waypoint.WaypointStore;

import example.ExampleClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job as the game drives it through the example host, then the rules that the jobs rest on. */
class JobsTest {
    /**
     * Thirty-six characters long, so ExampleClient.handle makes it a UUID waypoint id that matches
     * the PlayerInfo registered under it, which is where the name Anna comes from.
     */
    private static final String ANNA = "11111111-1111-1111-1111-111111111111";
    private static final Path CONFIG = Path.of("config/triangulator.json");
    private static final WaypointStore STORE = WaypointStore.getInstance();
    private static ExampleClient game;

    @BeforeAll
    static void start() throws Exception {
        // Deleted before the client starts so the file that startWritesTheDefaultConfig reads is
        // the one written at startup, not one left from an earlier run.
        Files.deleteIfExists(CONFIG);
        game = new ExampleClient();
    }

    @BeforeEach
    void clear() throws Exception {
        play("/triangulator clear", "player 0 0", "info " + ANNA + " Anna");
    }

    /** Plays the lines and returns what the last one printed. */
    private static List<String> play(String... lines) throws Exception {
        List<String> printed = List.of();
        for (String line : lines) {
            // Copied because ExampleClient returns its single output list and clears it at the
            // next play; with no lines the result stays empty.
            printed = List.copyOf(game.play(line));
        }
        return printed;
    }

    /** Bearings on Anna at X 120 Z -80 from 0 0, 100 0 and 0 100, then ten ticks. */
    private static TrackedTarget bearAnna() throws Exception {
        // Each azimuth is atan2(-dx, dz) from the player to 120 -80: from 0 0 it is atan2(-120,
        // -80) = -2.158799, from 100 0 atan2(-20, -80) = -2.896614, from 0 100 atan2(-120, -180) =
        // -2.55359. Ten ticks equal the default recalcIntervalTicks.
        play("track " + ANNA + " azimuth -2.158799", "player 100 0", "update " + ANNA + " azimuth -2.896614",
                "player 0 100", "update " + ANNA + " azimuth -2.55359", "tick 10");
        return STORE.get(ANNA).orElseThrow();
    }

    /** Each triple is observer X, observer Z and azimuth, weighted 1. */
    private static Optional<LeastSquaresTriangulator.Result> solve(double... bearings) {
        List<LeastSquaresTriangulator.WeightedSample> samples = new ArrayList<>();
        // Reads the array in threes, so its length must be a multiple of 3 or the last sample
        // reads past the end and throws.
        for (int i = 0; i < bearings.length; i += 3) {
            samples.add(new LeastSquaresTriangulator.WeightedSample(
                    new BearingSample(bearings[i], bearings[i + 1], bearings[i + 2], 0), 1));
        }
        return LeastSquaresTriangulator.solve(samples);
    }

    @Test
    void startWritesTheDefaultConfig() throws Exception {
        assertTrue(Files.readString(CONFIG).contains("\"recalcIntervalTicks\": 10"));
    }

    @Test
    void packetsGiveDirectAndChunkPositionsAndBearings() throws Exception {
        play("track " + ANNA + " vec 40 64 -25 color 55FFFF", "track lager chunk 3 -2");
        TrackedTarget anna = STORE.get(ANNA).orElseThrow();
        // A block position gets half a block added, 40 -25 becoming 40.5 -24.5, and its Y is
        // dropped.
        assertEquals(new TrackedTarget.DirectPosition(40.5, -24.5, false), anna.directPosition().orElseThrow());
        // Chunk 3 -2 gives its centre, 3 * 16 + 8.5 = 56.5 and -2 * 16 + 8.5 = -23.5, with the
        // flag set.
        assertEquals(new TrackedTarget.DirectPosition(56.5, -23.5, true),
                STORE.get("lager").orElseThrow().directPosition().orElseThrow());
        assertEquals("Anna", anna.name());
        assertEquals(0x55FFFF, anna.color);

        // An azimuth update for the same id replaces the block position with a bearing, so the
        // direct position empties and one sample is stored.
        play("update " + ANNA + " azimuth 1", "untrack lager");
        assertTrue(anna.directPosition().isEmpty());
        assertEquals(1, anna.sampleCount());
        assertTrue(STORE.get("lager").isEmpty());
    }

    @Test
    void ticksTriangulateTheBearings() throws Exception {
        LeastSquaresTriangulator.Result estimate = bearAnna().estimate().orElseThrow();
        assertEquals(120, estimate.x(), 0.01);
        assertEquals(-80, estimate.z(), 0.01);
        assertEquals(3, estimate.sampleCount());
    }

    @Test
    void hudShowsTheEstimateUnlessHidden() throws Exception {
        bearAnna();
        List<String> frame = play("hud");
        // After bearAnna the player stands at 0 100, so the distance is sqrt(120² + 180²) = 216.3,
        // shown as 216m; the three bearings meet exactly, hence ±0.0m. Index 3 is the frame's
        // fourth drawing call.
        assertEquals("hud text 15 24 #FFFFFFFF Anna  X 120  Z -80  | 216m  ±0.0m", frame.get(3));
        // Minecraft is a singleton shared by all tests, hence the reset below.
        Minecraft.getInstance().gui.hud.hidden = true;
        assertEquals(List.of(), play("hud"));
        Minecraft.getInstance().gui.hud.hidden = false;
    }

    @Test
    void statusSendsALinePerTarget() throws Exception {
        bearAnna();
        assertEquals(List.of("chat: Anna: X 120 Z -80, 216m, ±0.0m, 3 Peilungen"), play("/triangulator status"));
    }

    @Test
    void keyJTogglesTheHudAndSavesTheConfig() throws Exception {
        // The key only counts a click on the stub's KeyMapping; the toggle shows up after the
        // following tick, so each press needs one.
        play("key J", "tick 1");
        assertTrue(Files.readString(CONFIG).contains("\"hudEnabled\": false"));
        assertEquals(List.of(), play("hud"));
        play("key J", "tick 1");
        assertTrue(TriConfig.get().hudEnabled);
    }

    @Test
    void lizenzPagesTheLicenseText() throws Exception {
        List<String> page = play("/triangulator lizenz");
        assertEquals("chat: GNU General Public License v3.0  |  Seite 1/57", page.get(0));
        // The bracket is the page's click command, appended by ExampleClient.print; it is the
        // fourteenth line, after the header and twelve more lines.
        assertEquals("chat: Weiter » [/triangulator lizenz 2]", page.get(13));
        assertEquals(14, page.size());
        assertEquals(List.of("chat error: Die Lizenz hat nur 57 Seiten."), play("/triangulator lizenz 58"));
    }

    @Test
    void forgetRemovesOneTargetAndClearAll() throws Exception {
        play("track a chunk 0 0", "track b chunk 1 1", "/triangulator forget a");
        assertEquals(List.of("b"), STORE.all().stream().map(target -> target.id).toList());
        play("/triangulator clear");
        assertTrue(STORE.all().isEmpty());
    }

    @Test
    void configKeepsDefaultsForFieldsTheFileLacks() throws Exception {
        // With one field the file keeps that value and defaults for the rest, 64 for
        // maxSamplesPerTarget; after an unparsable and then an empty file the interval is back to
        // 10.
        Files.writeString(CONFIG, "{\"recalcIntervalTicks\": 3}");
        TriConfig.load();
        assertEquals(3, TriConfig.get().recalcIntervalTicks);
        assertEquals(64, TriConfig.get().maxSamplesPerTarget);
        Files.writeString(CONFIG, "{");
        TriConfig.load();
        Files.writeString(CONFIG, "");
        TriConfig.load();
        assertEquals(10, TriConfig.get().recalcIntervalTicks);
        Files.delete(CONFIG);
        TriConfig.load();
    }

    @Test
    void solverDropsTooFewOrParallelBearingsFlagsNearParallelOnesAndReportsTheMiss() {
        // One bearing gives no fix; azimuth 0 from 0 0 and from 10 0 gives the parallel lines x =
        // 0 and x = 10, and tilting one by 0.001 gives a fix flagged ill-conditioned.
        assertTrue(solve(0, 0, 0).isEmpty());
        assertTrue(solve(0, 0, 0, 10, 0, 0).isEmpty());
        assertTrue(solve(0, 0, 0, 10, 0, 0.001).orElseThrow().illConditioned());
        // The line x = 0 and the parallel lines z = 0 and z = 10 miss 0 5 by 0, 5 and 5.
        LeastSquaresTriangulator.Result result = solve(0, 0, 0, 10, 0, Math.PI / 2, 10, 10, Math.PI / 2).orElseThrow();
        assertEquals(5, result.z(), 1e-9);
        // The squared misses 0, 25 and 25 sum to 50, so the root mean over three bearings is
        // sqrt(50 / 3), about 4.08.
        assertEquals(Math.sqrt(50 / 3.0), result.rmsResidual(), 1e-9);
        assertTrue(!result.illConditioned());
    }

    @Test
    void targetEvictsTheOldestAndKeepsSamplesAtTheCutoff() {
        TrackedTarget target = new TrackedTarget("t", null, null);
        for (long time = 1; time <= 3; time++) {
            // With a cap of 2, the third add evicts the sample stamped 1, leaving 2 and 3.
            target.addSample(new BearingSample(0, 0, 0, time), 2);
        }
        assertEquals(List.of(2L, 3L), target.snapshot().stream().map(BearingSample::timestampMillis).toList());
        // A cutoff of 3 removes the sample stamped 2 but keeps the one stamped exactly 3.
        target.removeSamplesOlderThan(3);
        assertEquals(1, target.sampleCount());
    }
}
