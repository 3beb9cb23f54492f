// Stand-in for Minecraft's Gui.
package net.minecraft.client.gui;

public final class Gui {
    public final Hud hud = new Hud();

    public static final class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
