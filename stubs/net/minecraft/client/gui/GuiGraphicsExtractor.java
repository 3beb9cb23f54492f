// Stand-in for Minecraft's GuiGraphicsExtractor.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public final class GuiGraphicsExtractor {
    /** Host side. */
    public final List<String> calls = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        calls.add(String.format("hud fill %d %d %d %d #%08X", x1, y1, x2, y2, color));
    }

    /**
     * Font and shadow are ignored; only the call is recorded.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        calls.add(String.format("hud text %d %d #%08X %s", x, y, color, text));
    }
}
