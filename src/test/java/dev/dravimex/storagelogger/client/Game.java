/*
 * All helpers work on the one client in MC. widget and labels find children of the current screen
 * by their stripped label text, press clicks inside a found widget, and trackedChest chains run
 * and press to leave a tracked chest behind. Tests call newWorld first, so each begins in a
 * rejoined world at 1280x720 with no messages.
 */
package dev.dravimex.storagelogger.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import standin.launcher.Launcher;
import standin.launcher.PlayerInput;

/**
 * Boots the stand-in game once, with the mod loaded as the launcher loads it, and drives it with
 * the player's typed lines. A line the game refuses fails the test.
 */
final class Game {
    static final Minecraft MC;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static final PlayerInput INPUT;
    private static int worlds;

    static {
        try {
            // gameDir must be set before Launcher.start, so each test JVM starts the client on an
            // empty temporary directory.
            System.setProperty("gameDir", Files.createTempDirectory("storagelogger-game").toString());
            MC = Launcher.start();
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
        MC.gui.setMessageListener(line -> { });
        INPUT = new PlayerInput(MC, new PrintStream(PRINTED, true));
    }

    private Game() {
    }

    /** A world of its own for each test. */
    static String newWorld() {
        // Names run w1, w2 and so on, so no two tests in one JVM share a world.
        String world = "w" + ++worlds;
        run("disconnect", "resize 1280 720", "join world " + world);
        // Clearing lets tests count only the messages their own steps cause.
        MC.gui.messages().clear();
        return world;
    }

    static void run(String... lines) {
        for (String line : lines) {
            PRINTED.reset();
            INPUT.run(line);
            // PRINTED is reset before each line, so a line starting with "! " in the output is
            // blamed on the line just run.
            assertFalse(PRINTED.toString().contains("\n! "), PRINTED::toString);
        }
    }

    /** Clicks the widget with this label. */
    static void press(String label) {
        AbstractWidget widget = widget(label);
        run("click " + (widget.getX() + 1) + " " + (widget.getY() + 1));
    }

    static AbstractWidget widget(String label) {
        return MC.gui.screen().children().stream()
            .filter(widget -> widget.getMessage().getString().strip().equals(label))
            .findFirst()
            .orElseThrow(() -> new AssertionError("no widget " + label + " in " + labels()));
    }

    static List<String> labels() {
        // labels skips hidden widgets and gives an empty list when no screen is open, while widget
        // also finds hidden ones.
        return MC.gui.screen() == null ? List.of() : MC.gui.screen().children().stream()
            .filter(widget -> widget.visible)
            .map(widget -> widget.getMessage().getString().strip())
            .toList();
    }

    static List<String> text() {
        // Renders a frame first so the text is current.
        MC.renderFrame();
        return MC.frameText().stream().map(String::strip).toList();
    }

    static String lastMessage() {
        List<String> messages = MC.gui.messages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /** A tracked chest at x 0 64 z holding the given stacks, its screen closed again. */
    static void trackedChest(int x, int z, String... stacks) {
        run("place " + x + " 64 " + z + " chest");
        for (int slot = 0; slot < stacks.length; slot++) {
            run("put " + x + " 64 " + z + " " + slot + " " + stacks[slot]);
        }
        run("use " + x + " 64 " + z);
        press("Track");
        run("key escape");
    }
}
