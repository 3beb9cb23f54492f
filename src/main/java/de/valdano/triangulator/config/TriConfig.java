/*
 * Holds the mod settings in one shared instance that Gson maps to and from
 * config/triangulator.json. load() replaces that instance from the file and falls back to defaults
 * when the file is absent, unreadable or empty. save() writes the current instance back. get()
 * creates a default instance lazily, so callers work even if load() has not run.
 */
package de.valdano.triangulator.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Einfache JSON-Config unter config/triangulator.json.
 */
public final class TriConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared instance; load() swaps it out, and callers that keep an old reference will not see
     * the change.
     */
    private static TriConfig instance;

    /** HUD anzeigen. */
    public boolean hudEnabled = true;
    /** Maximale Peilungen pro Ziel. */
    public int maxSamplesPerTarget = 64;
    /** Ab dieser Anzahl Peilungen wird X/Z berechnet. */
    public int minSamplesForEstimate = 2;
    /** Lebensdauer einer Peilung (ms). */
    public long sampleTtlMillis = 60_000L;
    /** Berechnung alle N Ticks. */
    public int recalcIntervalTicks = 10;

    public static TriConfig get() {
        if (instance == null) instance = new TriConfig();
        return instance;
    }

    public static void load() {
        Path path = path();
        // On first run the defaults are written out so that the file exists for editing.
        if (!Files.exists(path)) {
            instance = new TriConfig();
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(path)) {
            // Gson builds the object through the no-argument constructor, so keys missing from the
            // file keep their field defaults. An empty file yields null, which is handled below.
            instance = GSON.fromJson(r, TriConfig.class);
        } catch (IOException | JsonParseException e) {
            instance = new TriConfig();
        }
        if (instance == null) instance = new TriConfig();
    }

    public static void save() {
        try {
            // Creates the config directory if needed so that opening the writer does not fail on a
            // missing folder.
            Files.createDirectories(path().getParent());
            try (Writer w = Files.newBufferedWriter(path())) {
                GSON.toJson(get(), w);
            }
        } catch (IOException ignored) {}
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("triangulator.json");
    }
}
