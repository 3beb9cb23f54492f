/*
 * Registers the client-side /triangulator command tree with four subcommands. Each one hands off
 * to a helper or a singleton and returns 1 as its success count. The license subcommand reads a
 * bundled text resource, splits it into fixed-size pages and sends one page to chat. Clickable
 * buttons re-run the same command with the neighbouring page number, so paging is driven entirely
 * by repeated command calls.
 */
package de.valdano.triangulator.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import de.valdano.triangulator.LocatorBarTriangulator;
import de.valdano.triangulator.triangulation.LeastSquaresTriangulator;
import de.valdano.triangulator.waypoint.TrackedTarget;
import de.valdano.triangulator.waypoint.WaypointStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * Client-Befehle unter /triangulator: clear, lizenz, status und forget.
 */
public final class TriangulatorCommands {

    /**
     * Number of license lines shown per chat page; this sets both the slice size and the page
     * count.
     */
    private static final int LICENSE_LINES_PER_PAGE = 12;

    private TriangulatorCommands() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("triangulator")

                        .then(ClientCommands.literal("clear")
                                .executes(ctx -> {
                                    WaypointStore.getInstance().clear();
                                    return 1;
                                }))

                        .then(ClientCommands.literal("lizenz")
                                .executes(ctx -> {
                                    // Without an argument the first page is shown.
                                    showLicensePage(ctx.getSource(), 1);
                                    return 1;
                                })
                                .then(ClientCommands.argument("seite", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            showLicensePage(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seite"));
                                            return 1;
                                        })))

                        .then(ClientCommands.literal("status")
                                .executes(ctx -> {
                                    // Used only to measure the horizontal distance from the player
                                    // to each estimate.
                                    LocalPlayer player = ctx.getSource().getPlayer();
                                    for (TrackedTarget t : WaypointStore.getInstance().all()) {
                                        Optional<LeastSquaresTriangulator.Result> est = t.estimate();
                                        // Targets with an estimate get a line with coordinates,
                                        // horizontal distance, RMS residual and sample count, for
                                        // example "Name: X 120 Z -45, 300m, ±4.2m, 5 Peilungen";
                                        // targets without one show only their sample count.
                                        String msg = est
                                                .map(r -> String.format("%s: X %.0f Z %.0f, %.0fm, ±%.1fm, %d Peilungen",
                                                        t.name(), r.x(), r.z(), Math.hypot(r.x() - player.getX(), r.z() - player.getZ()),
                                                        r.rmsResidual(), r.sampleCount()))
                                                .orElse(t.name() + ": " + t.sampleCount() + " Peilungen");
                                        ctx.getSource().sendFeedback(Component.literal(msg));
                                    }
                                    return 1;
                                }))

                        .then(ClientCommands.literal("forget")
                                .then(ClientCommands.argument("id", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // string() accepts a single word or a quoted string,
                                            // so ids containing spaces must be quoted.
                                            String id = StringArgumentType.getString(ctx, "id");
                                            WaypointStore.getInstance().remove(id);
                                            return 1;
                                        })))
        ));
    }

    private static void showLicensePage(FabricClientCommandSource source, int requestedPage) {
        // The resource is reopened and reread on every call, including every click of a page
        // button.
        try (InputStream stream = TriangulatorCommands.class.getResourceAsStream(
                "/assets/locator-triangulator/LICENSE.txt")) {
            // A missing resource is turned into an IOException so that the same catch block logs
            // it and reports it to the player.
            if (stream == null) throw new IOException("Bundled LICENSE.txt resource is missing");

            String license = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // \R matches any line-break style. The limit of -1 keeps trailing empty strings, so a
            // file that ends with a newline counts one extra empty line, and an empty file still
            // yields one line and one page.
            String[] lines = license.split("\\R", -1);
            // Ceiling division: 25 lines give (25 + 11) / 12 = 3 pages.
            int pageCount = (lines.length + LICENSE_LINES_PER_PAGE - 1) / LICENSE_LINES_PER_PAGE;
            if (requestedPage > pageCount) {
                source.sendError(Component.literal("Die Lizenz hat nur " + pageCount + " Seiten."));
                return;
            }

            // For page 3 of 25 lines, firstLine is 24 and lastLine is min(36, 25) = 25, so the
            // last page holds a single line.
            int firstLine = (requestedPage - 1) * LICENSE_LINES_PER_PAGE;
            int lastLine = Math.min(firstLine + LICENSE_LINES_PER_PAGE, lines.length);
            String page = String.join("\n", Arrays.copyOfRange(lines, firstLine, lastLine));

            source.sendFeedback(Component.literal(
                    "GNU General Public License v3.0  |  Seite " + requestedPage + "/" + pageCount)
                    .withStyle(ChatFormatting.GOLD));
            source.sendFeedback(Component.literal(page));

            // The back button appears from page 2 on and the next button before the last page. The
            // separator is added only when both buttons are present.
            MutableComponent navigation = Component.empty();
            if (requestedPage > 1) navigation.append(navigationButton("« Zurück", requestedPage - 1));
            if (requestedPage > 1 && requestedPage < pageCount) navigation.append(Component.literal("  |  "));
            if (requestedPage < pageCount) navigation.append(navigationButton("Weiter »", requestedPage + 1));
            // A single-page license produces no buttons, so no empty navigation line is sent.
            if (!navigation.getString().isEmpty()) source.sendFeedback(navigation);
        } catch (IOException e) {
            LocatorBarTriangulator.LOGGER.error("Unable to open the GPL license text", e);
            source.sendError(Component.literal("Der Lizenztext konnte nicht geladen werden. Details stehen im Log."));
        }
    }

    /**
     * Builds an underlined link whose click runs the license command for the given page, which
     * leads back into showLicensePage.
     */
    private static MutableComponent navigationButton(String label, int page) {
        return Component.literal(label)
                .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/triangulator lizenz " + page))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Lizenzseite " + page + " anzeigen"))));
    }
}
