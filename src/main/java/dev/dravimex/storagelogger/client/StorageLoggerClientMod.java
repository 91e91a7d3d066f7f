/*
 * Wires the client side together. Initialization builds one repository manager and one marker
 * manager, plus a capture service that uses both, and then routes game events into them.
 * Client-side block use and screen initialization feed the capture service, and world rendering
 * draws markers. Each client tick registers the search key once, advances capture and opens the
 * search screen for each key press. Static hooks reach the capture service through the saved
 * instance and do nothing until it exists.
 */
package dev.dravimex.storagelogger.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dravimex.storagelogger.client.mixin.OptionsAccessor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;

public final class StorageLoggerClientMod implements ClientModInitializer {
    private static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("storagelogger", "storage_logger"));

    /**
     * Set in onInitializeClient. Until then the static hooks return false or do nothing.
     */
    private static StorageLoggerClientMod instance;

    private KeyMapping openSearchKey;
    private ScopeRepositoryManager repositoryManager;
    private ContainerCaptureService captureService;
    private ContainerMarkerManager markerManager;
    /**
     * Becomes true once the key is found in, or appended to, the options key array, which stops
     * the scan in registerKeyIfNeeded.
     */
    private boolean keyRegistered;

    @Override
    public void onInitializeClient() {
        instance = this;
        this.repositoryManager = new ScopeRepositoryManager();
        this.markerManager = new ContainerMarkerManager();
        this.captureService = new ContainerCaptureService(this.repositoryManager, this.markerManager);
        this.openSearchKey = new KeyMapping("key.storagelogger.open_search", InputConstants.Type.KEYBOARD, 79, KEY_CATEGORY);

        // Server-side calls return PASS untouched. Client-side calls are recorded first and still
        // return PASS, so normal block interaction goes on.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (!level.isClientSide()) {
                return InteractionResult.PASS;
            }
            this.captureService.rememberInteraction(level, hitResult);
            return InteractionResult.PASS;
        });

        ScreenEvents.AFTER_INIT.register((minecraft, screen, scaledWidth, scaledHeight) -> this.captureService.onScreenInit(minecraft, screen));
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> this.markerManager.render(Minecraft.getInstance()));

        ClientTickEvents.END_CLIENT_TICK.register(this::onEndClientTick);
        // Runs on every disconnect, so the next connection starts with no markers, reset capture
        // state and a closed repository.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            this.markerManager.clearAll(client);
            this.captureService.reset();
            this.repositoryManager.close();
        });
    }

    private void onEndClientTick(Minecraft minecraft) {
        registerKeyIfNeeded(minecraft);
        this.captureService.onClientTick(minecraft);
        // consumeClick yields true once per queued press, so several presses within one tick open
        // the screen several times, each replacing the last.
        while (this.openSearchKey.consumeClick()) {
            openSearchOverlay(minecraft);
        }
    }

    /**
     * Adds the key lazily on tick, and only once minecraft.options is non-null. The identity scan
     * prevents a duplicate entry. The array is then replaced by a copy one slot longer, and
     * resetMapping rebuilds the key lookup so the new mapping responds.
     */
    private void registerKeyIfNeeded(Minecraft minecraft) {
        if (this.keyRegistered || minecraft.options == null) {
            return;
        }

        OptionsAccessor accessor = (OptionsAccessor) minecraft.options;
        KeyMapping[] current = accessor.storagelogger$getKeyMappings();
        for (KeyMapping mapping : current) {
            if (mapping == this.openSearchKey) {
                this.keyRegistered = true;
                return;
            }
        }

        KeyMapping[] updated = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, updated, 0, current.length);
        updated[current.length] = this.openSearchKey;
        accessor.storagelogger$setKeyMappings(updated);
        KeyMapping.resetMapping();
        this.keyRegistered = true;
    }

    /**
     * Without a current scope, the method only shows an overlay message (when a player exists) and
     * opens no screen.
     */
    private void openSearchOverlay(Minecraft minecraft) {
        if (this.repositoryManager.currentFor(minecraft) == null) {
            if (minecraft.player != null) {
                minecraft.player.sendOverlayMessage(Component.translatable("message.storagelogger.scope_missing"));
            }
            return;
        }

        Screen currentScreen = minecraft.gui.screen();
        // When the search screen is already open, parent becomes null, so one search screen never
        // becomes the parent of another.
        Screen parent = currentScreen instanceof StorageSearchScreen ? null : currentScreen;
        minecraft.gui.setScreen(new StorageSearchScreen(new SearchScreenViewModel(minecraft, this.repositoryManager.currentFor(minecraft)), this.markerManager, parent, ""));
    }

    /**
     * Returns false when there is no instance or capture service; otherwise returns what the
     * capture service reports.
     */
    public static boolean handleTrackedContainerKeyPressed(Screen screen, KeyEvent keyEvent) {
        return instance != null && instance.captureService != null && instance.captureService.handleKeyPressed(screen, keyEvent);
    }

    public static boolean handleTrackedContainerInsertText(Screen screen, String text) {
        return instance != null && instance.captureService != null && instance.captureService.handleInsertText(screen, text);
    }

    public static void renderTrackedContainerSidebar(Screen screen, GuiGraphicsExtractor graphics) {
        if (instance == null || instance.captureService == null) {
            return;
        }
        instance.captureService.renderSidebar(screen, graphics);
    }

    public static void renderTrackedContainerSidebarIcons(Screen screen, GuiGraphicsExtractor graphics) {
        if (instance == null || instance.captureService == null) {
            return;
        }
        instance.captureService.renderSidebarIcons(screen, graphics);
    }
}
