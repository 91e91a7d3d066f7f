// Stand-in for the Minecraft client (the game is not served here). It holds the world the player is
// in, opens the screen of a clicked container block, feeds keys, typed text, clicks and scrolls to
// the open screen, runs tasks queued from other threads on its ticks, draws frames into an image and
// fires Fabric's client events where Fabric API would.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public ClientLevel level;
    /** The stand-in keeps one player from start to quit, in a world or not. */
    public LocalPlayer player;

    private final Window window = new Window(1280, 720, 2);
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** The worlds visited in this session, by world or server, each with its dimensions. */
    private final Map<String, Map<ResourceKey<Level>, ClientLevel>> worlds = new HashMap<>();
    private Map<ResourceKey<Level>, ClientLevel> dimensions;
    private ServerData currentServer;
    private MinecraftServer singleplayerServer;
    private List<String> frameText = List.of();

    public Minecraft() {
        instance = this;
        this.options = new Options();
        this.gui = new Gui(this);
        this.player = new LocalPlayer(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        KeyMapping.resetMapping();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Runs at once on the client thread; from any other thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** One client tick: queued tasks, the inventory key, then Fabric's end-of-tick listeners. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        while (options.keyInventory.consumeClick()) {
            if (level != null && gui.screen() == null) {
                gui.setScreen(new InventoryScreen(new InventoryMenu(player.getInventory())));
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void joinWorld(String name) {
        disconnect();
        singleplayerServer = new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve(name));
        enter("world:" + name);
    }

    public void joinServer(String address) {
        disconnect();
        currentServer = new ServerData("Server", address);
        enter("server:" + address);
    }

    private void enter(String world) {
        dimensions = worlds.computeIfAbsent(world, ignored -> new HashMap<>());
        changeDimension(Level.OVERWORLD);
    }

    public void changeDimension(ResourceKey<Level> dimension) {
        level = dimensions.computeIfAbsent(dimension, ClientLevel::new);
    }

    public void disconnect() {
        if (level == null) {
            return;
        }
        gui.setScreen(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), this);
        level = null;
        currentServer = null;
        singleplayerServer = null;
    }

    /**
     * A right click: Fabric's use-block listeners first; unless one of them takes the click, a
     * container block's screen opens when the server answers, on the next tick. A chest with a block
     * on top does not open.
     */
    public void useBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP));
        boolean blocked = state.getBlock() instanceof ChestBlock && level.getBlockState(pos.above()).getBlock() != Blocks.AIR;
        if (result != InteractionResult.PASS || state.getBlock().containerSize() == 0 || blocked) {
            return;
        }
        ClientLevel clickedLevel = level;
        tasks.add(() -> openContainer(clickedLevel, pos, state));
    }

    private void openContainer(ClientLevel clickedLevel, BlockPos pos, BlockState state) {
        List<Container> containers = new ArrayList<>();
        containers.add(clickedLevel.getContainer(pos));
        Component title = Component.registryName("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            Direction facing = state.getValue(ChestBlock.FACING);
            ChestType type = state.getValue(ChestBlock.TYPE);
            Container other = clickedLevel.getContainer(pos.relative(type == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise()));
            if (other != null) {
                // The right half comes first, whichever half was clicked.
                containers.add(type == ChestType.RIGHT ? 1 : 0, other);
                title = Component.literal("Large " + title.getString());
            }
        }
        gui.setScreen(new ContainerScreen(new ChestMenu(containers, player.getInventory()), title));
    }

    /** A key press goes to the open screen; without one it clicks the key mapping bound to it. */
    public void pressKey(int key) {
        if (gui.screen() != null) {
            gui.screen().keyPressed(new KeyEvent(key, key, 0));
        } else {
            KeyMapping.click(key);
        }
    }

    public void typeText(String text) {
        if (gui.screen() != null) {
            text.codePoints().forEach(codePoint -> gui.screen().insertText(Character.toString(codePoint), false));
        }
    }

    public void click(double x, double y) {
        if (gui.screen() != null) {
            gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
        }
    }

    public void scroll(double x, double y, double amount) {
        if (gui.screen() != null) {
            gui.screen().mouseScrolled(x, y, 0, amount);
        }
    }

    public void resize(int width, int height) {
        window.setSize(width, height);
        if (gui.screen() != null) {
            gui.screen().init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Draws the open screen over a plain backdrop, at the window's size. */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScale());
        graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), level == null ? 0xFF20282C : 0xFF5A7A4A);
        if (gui.screen() != null) {
            gui.screen().extractRenderState(graphics, 0, 0, 0);
        }
        frameText = graphics.texts();
        return image;
    }

    /** The text drawn in the last frame, in drawing order. */
    public List<String> frameText() {
        return frameText;
    }

    /** Renders the world; returns the gizmos drawn in it. */
    public List<Gizmos.Cuboid> renderLevel() {
        Gizmos.takeFrame();
        if (level != null) {
            LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderEvents.Context(level));
        }
        return Gizmos.takeFrame();
    }
}
