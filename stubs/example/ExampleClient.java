// Stand-in for the game and its loader: starts the mod, runs its mixins and plays a session.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket.Operation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.waypoints.TrackedWaypoint;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class ExampleClient implements FabricClientCommandSource {
    private final Minecraft mc = Minecraft.getInstance();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final Map<Method, Object> waypointHandlers = new HashMap<>();
    private final List<String> output = new ArrayList<>();

    /** Starts the mod and joins a world with the player at 0 0. */
    public ExampleClient() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                    .onInitializeClient();
        }
        for (JsonElement configName : mod.getAsJsonArray("mixins")) {
            JsonObject config = json(configName.getAsString());
            for (JsonElement name : config.getAsJsonArray("client")) {
                Object mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString())
                        .getConstructor().newInstance();
                // Mixin weaves each injector into the target class's bytecode; here the mixin
                // class is instantiated and only @Inject methods whose targets include
                // handleWaypoint are kept, with their @At point not read.
                for (Method method : mixin.getClass().getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject != null && List.of(inject.method()).contains("handleWaypoint")) {
                        method.setAccessible(true);
                        waypointHandlers.put(method, mixin);
                    }
                }
            }
        }
        mc.player = new LocalPlayer(new UUID(0, 1), "Spieler");
        mc.level = new ClientLevel(List.of(mc.player));
        mc.connection = new ClientPacketListener();
        // registryAccess is null here, where Fabric passes a CommandBuildContext.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    public static void main(String[] args) throws Exception {
        ExampleClient client = new ExampleClient();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                client.play(line).forEach(System.out::println);
            }
        }
    }

    /** Plays one session line; returns the chat and HUD lines it caused. */
    public List<String> play(String line) throws Exception {
        output.clear();
        String[] words = line.trim().split("\\s+");
        switch (line.startsWith("#") ? "" : words[0]) {
            case "" -> { }
            case "player" -> {
                mc.player.x = Double.parseDouble(words[1]);
                mc.player.z = Double.parseDouble(words[2]);
            }
            case "info" -> mc.connection.players.put(UUID.fromString(words[1]),
                    new PlayerInfo(new GameProfile(UUID.fromString(words[1]), words[2])));
            case "track", "update", "untrack" -> handle(Operation.valueOf(words[0].toUpperCase()), words);
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
                }
            }
            case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
            case "key" -> KeyMapping.click(words[1].charAt(0));
            case "hud" -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                HudElementRegistry.ELEMENTS.forEach(element -> element.render(graphics, null));
                output.addAll(graphics.calls);
            }
            default -> {
                try {
                    // The game treats only slash-prefixed chat as a command; here any unmatched
                    // line is parsed, since a missing slash makes indexOf return -1 and substring
                    // start at 0.
                    dispatcher.execute(line.substring(line.indexOf('/') + 1), this);
                } catch (CommandSyntaxException e) {
                    output.add("chat error: " + e.getMessage());
                }
            }
        }
        return output;
    }

    /** The game's handler runs first, then each mixin handler injected at its end. */
    private void handle(Operation operation, String[] words) throws ReflectiveOperationException {
        Either<UUID, String> id = words[1].length() == 36 ? Either.left(UUID.fromString(words[1])) : Either.right(words[1]);
        TrackedWaypoint waypoint = switch (words.length > 2 ? words[2] : "") {
            case "vec" -> new TrackedWaypoint.Vec3iWaypoint(id, new Vec3i(Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]), Integer.parseInt(words[5])));
            case "chunk" -> new TrackedWaypoint.ChunkWaypoint(id,
                    new ChunkPos(Integer.parseInt(words[3]), Integer.parseInt(words[4])));
            case "azimuth" -> new TrackedWaypoint.AzimuthWaypoint(id, Float.parseFloat(words[3]));
            default -> new TrackedWaypoint(id);
        };
        int colorAt = List.of(words).indexOf("color");
        if (colorAt > 0) waypoint.icon().color = Optional.of(Integer.parseInt(words[colorAt + 1], 16));
        ClientboundTrackedWaypointPacket packet = new ClientboundTrackedWaypointPacket(operation, waypoint);
        mc.connection.handleWaypoint(packet);
        // Handlers are called by reflection after the stub's empty handleWaypoint, in HashMap
        // order, each with a fresh non-cancellable CallbackInfo.
        for (Map.Entry<Method, Object> handler : waypointHandlers.entrySet()) {
            handler.getKey().invoke(handler.getValue(), packet, new CallbackInfo("handleWaypoint", false));
        }
    }

    @Override
    public void sendFeedback(Component message) {
        print("chat", message);
    }

    @Override
    public void sendError(Component message) {
        print("chat error", message);
    }

    @Override
    public LocalPlayer getPlayer() {
        return mc.player;
    }

    private void print(String kind, Component message) {
        StringBuilder text = new StringBuilder(message.getString());
        for (MutableComponent part : ((MutableComponent) message).siblings) {
            // Click commands are printed in brackets after the text, where the game would make the
            // text clickable instead.
            if (part.style.clickEvent() instanceof ClickEvent.RunCommand run) text.append(" [").append(run.command()).append(']');
        }
        for (String line : text.toString().split("\n", -1)) output.add(kind + ": " + line);
    }

    private static JsonObject json(String resource) throws Exception {
        try (InputStreamReader in = new InputStreamReader(ExampleClient.class.getResourceAsStream("/" + resource))) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
