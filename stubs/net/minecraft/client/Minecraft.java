// Stand-in for Minecraft's client.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public ClientPacketListener connection;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }
    /**
     * Reads the field directly; Minecraft returns null while there is no player.
     */
    public ClientPacketListener getConnection() { return connection; }
}
