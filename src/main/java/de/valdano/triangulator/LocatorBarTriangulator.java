/*
 * Provides a static SLF4J logger named after TriangulatorMod.MOD_ID; the private constructor
 * prevents instances.
 */
package de.valdano.triangulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the mod's logger.
 */
public final class LocatorBarTriangulator {

    public static final Logger LOGGER = LoggerFactory.getLogger(TriangulatorMod.MOD_ID);

    private LocatorBarTriangulator() {}
}
