/*
 * Client entry point that reads the config, starts the triangulation service, then binds the J key
 * and a per-tick callback before registering the HUD element and the chat commands. The tick
 * callback first applies any HUD toggles and then advances the service, so both run once per
 * client tick. The HUD visibility flag lives in the shared TriConfig instance, which this callback
 * flips and the HUD reads.
 */
package de.valdano.triangulator;

import com.mojang.blaze3d.platform.InputConstants;

import de.valdano.triangulator.command.TriangulatorCommands;
import de.valdano.triangulator.config.TriConfig;
import de.valdano.triangulator.render.TriangulationHud;
import de.valdano.triangulator.triangulation.TriangulationService;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/**
 * Client-seitige Triangulation.
 */
public class TriangulatorMod implements ClientModInitializer {

    public static final String MOD_ID = "triangulator";
    private static KeyMapping toggleHudKey;

    @Override
    public void onInitializeClient() {
        // Runs first so the HUD flag and the sample limits read through TriConfig.get() come from
        // disk and not from the built-in defaults.
        TriConfig.load();

        TriangulationService.getInstance().start();

        toggleHudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.triangulator.toggleHud", InputConstants.Type.KEYBOARD,
                InputConstants.KEY_J, KeyMapping.Category.MISC));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every press queued since the last tick; each press flips the flag and saves
            // it, so two presses in one tick cancel out.
            while (toggleHudKey.consumeClick()) {
                TriConfig.get().hudEnabled = !TriConfig.get().hudEnabled;
                TriConfig.save();
            }
            TriangulationService.getInstance().tick(client);
        });

        TriangulationHud.register();
        TriangulatorCommands.register();
    }
}
