// The stand-in host's launcher (Minecraft and Fabric Loader are not served here): boots the
// stand-in game, calls the entrypoints named in every fabric.mod.json, then reads the player's
// input as typed lines from standard input, or from the script file given as the only argument.
package standin.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;

import standin.agent.FabricMods;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] arguments) throws Exception {
        Minecraft minecraft = start();
        PlayerInput input = new PlayerInput(minecraft, System.out);
        try (BufferedReader reader = arguments.length > 0
                ? Files.newBufferedReader(Path.of(arguments[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!input.run(line)) {
                    break;
                }
            }
        }
        minecraft.disconnect();
        System.exit(0);
    }

    /**
     * Boots the game, calls the main, then the client entrypoints of every mod, as Fabric Loader
     * does, and runs the game's first tick.
     */
    public static Minecraft start() throws Exception {
        Minecraft minecraft = new Minecraft();
        List<JsonObject> mods = FabricMods.descriptors();
        for (String entrypoint : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                for (String className : entrypoints(mod, entrypoint)) {
                    Object initializer = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (initializer instanceof ModInitializer common) {
                        common.onInitialize();
                    } else {
                        ((ClientModInitializer) initializer).onInitializeClient();
                    }
                }
            }
        }
        minecraft.tick();
        return minecraft;
    }

    private static List<String> entrypoints(JsonObject mod, String name) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(name)) {
            return List.of();
        }
        return entrypoints.getAsJsonArray(name).asList().stream().map(JsonElement::getAsString).toList();
    }
}
