// Stand-in for Fabric API's HudElementRegistry.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** Host side. */
    public static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {}

    /**
     * The id is ignored here; Fabric keeps it to identify the element.
     */
    public static void addLast(Identifier id, HudElement element) { ELEMENTS.add(element); }

    public interface HudElement {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
