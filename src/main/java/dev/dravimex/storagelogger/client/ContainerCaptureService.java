/*
 * Ties a container screen to the supported block the player last used, then saves that container's
 * contents on request and again when the screen goes away. rememberInteraction stores a
 * timestamped pending record. onScreenInit uses that record up to bind the next container screen
 * and add the sidebar. onClientTick drops stale records and finishes the active context once
 * another screen replaces it. Repository calls run asynchronously, and their completions are
 * passed to client.execute before they touch context state or messages. The key, text and render
 * hooks look up the context for the screen and do nothing for screens that were never bound.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.client.mixin.ScreenInvoker;
import dev.dravimex.storagelogger.model.ContainerSlotEntry;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.NestedItemEntry;
import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.TrackedContainerKey;
import dev.dravimex.storagelogger.persistence.StorageRepository;
import dev.dravimex.storagelogger.util.NestedContentExtractor;
import dev.dravimex.storagelogger.util.SnapshotHasher;
import dev.dravimex.storagelogger.util.TrackedItemIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Binds a container screen to the block the player last opened, adds sidebar widgets to it, and
 * writes snapshots to the repository of the current scope. Contexts are keyed by screen; a context
 * is removed once its screen closes, because it holds its screen and would keep the weak key alive.
 */
final class ContainerCaptureService {
    private final ScopeRepositoryManager repositoryManager;
    private final ContainerMarkerManager markerManager;
    /**
     * A repeated init of the same screen finds its entry here, so the tracked state and category
     * it holds survive and only the widgets are added again.
     */
    private final Map<Screen, TrackedScreenContext> contexts = new WeakHashMap<>();

    /**
     * Set by rememberInteraction and cleared when a screen binds to it or when onClientTick finds
     * it expired, so one click can bind at most one screen.
     */
    private PendingContainerInteraction pendingInteraction;
    /**
     * onClientTick compares this with the displayed screen each tick to tell when the container
     * screen has closed.
     */
    private TrackedScreenContext activeContext;

    ContainerCaptureService(ScopeRepositoryManager repositoryManager, ContainerMarkerManager markerManager) {
        this.repositoryManager = repositoryManager;
        this.markerManager = markerManager;
    }

    /**
     * Blocks that fail either support check return early and leave any earlier pending record
     * untouched.
     */
    public void rememberInteraction(Level level, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!SupportedContainerTypes.isSupported(state) || SupportedContainerTypes.isExplicitlyUnsupported(state)) {
            return;
        }

        // Only the registry path of the block is kept, without its namespace.
        String containerType = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // The timestamp lets onClientTick discard the record if no container screen opens to use
        // it.
        pendingInteraction = new PendingContainerInteraction(
            pos.immutable(),
            level.dimension().identifier().toString(),
            containerType,
            System.currentTimeMillis()
        );
    }

    public void onScreenInit(Minecraft client, Screen screen) {
        // Non-container screens, and screens opened while no level is loaded, get no context and
        // no sidebar.
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen) || client.level == null) {
            return;
        }

        // A screen initialised again keeps its context; it becomes active once more and gets its
        // widgets injected again.
        TrackedScreenContext existing = contexts.get(screen);
        if (existing != null) {
            activeContext = existing;
            injectButtons(client, existing);
            return;
        }

        // Null when no usable pending interaction exists, and the screen then stays unmodified.
        TrackedScreenContext context = bindContext(client, containerScreen);
        if (context == null) {
            return;
        }

        contexts.put(screen, context);
        activeContext = context;
        injectButtons(client, context);
    }

    public void onClientTick(Minecraft client) {
        if (pendingInteraction != null && pendingInteraction.isExpired(System.currentTimeMillis())) {
            pendingInteraction = null;
        }

        Screen currentScreen = client.gui.screen();
        // Nothing happens while the container screen stays up or while its own search screen is
        // shown, so a trip to the database and back keeps the same context; the right-hand test
        // only runs when activeContext is non-null.
        if (activeContext == null || currentScreen == activeContext.screen() || isDatabaseForActiveContainer(currentScreen)) {
            return;
        }

        // Any other screen, or none, means the container was left: the picker is hidden, tracked
        // containers get a silent final save, and the entry is removed so the weak map no longer
        // holds the screen.
        activeContext.setCategoryPickerVisible(false);
        if (activeContext.tracked()) {
            saveSnapshot(client, activeContext, false);
        }
        contexts.remove(activeContext.screen());
        activeContext = null;
    }

    private boolean isDatabaseForActiveContainer(Screen screen) {
        // Safe to read activeContext here only because onClientTick checks it for null first.
        return screen instanceof StorageSearchScreen database && database.parentScreen() == activeContext.screen();
    }

    public void reset() {
        // Clears all pending and bound state without saving any snapshot.
        pendingInteraction = null;
        activeContext = null;
        contexts.clear();
    }

    private TrackedScreenContext bindContext(Minecraft client, AbstractContainerScreen<?> screen) {
        // Binding needs a pending interaction from the current dimension, a resolvable scope and a
        // block that is still supported at the stored position; each failed check returns null and
        // leaves the pending record to expire.
        if (pendingInteraction == null || client.level == null) {
            return null;
        }

        if (!client.level.dimension().identifier().toString().equals(pendingInteraction.dimensionId())) {
            return null;
        }

        StorageScope scope = ScopeResolver.resolve(client);
        if (scope == null) {
            return null;
        }

        // The block is read again because it may have changed between the click and the screen
        // opening.
        BlockState state = client.level.getBlockState(pendingInteraction.blockPos());
        if (!SupportedContainerTypes.isSupported(state)) {
            return null;
        }

        String containerType = pendingInteraction.containerType();
        TrackedContainerKey key = SupportedContainerTypes.createKey(scope.id(), client.level, pendingInteraction.blockPos(), state);
        StorageRepository repository = repositoryManager.get(scope);
        // Opening the container removes any location marker set on it.
        markerManager.onContainerOpened(client, key);
        // Used up here so that a later container screen cannot bind to the same click.
        pendingInteraction = null;

        // The tracked flag and the stored category come from the repository when the context is
        // created, so the sidebar shows the saved state straight away.
        return new TrackedScreenContext(
            screen,
            key,
            containerType,
            repository.isTracked(key),
            repository.getCategory(key)
        );
    }

    private void injectButtons(Minecraft client, TrackedScreenContext context) {
        ContainerSidebar.SidebarLayout layout = ContainerSidebar.layout(context, client);

        // The search box and the three full-width buttons share an x offset of 8 from the sidebar
        // edge and a width of 154, while the Track button is placed and sized by the header
        // constants.
        int controlLeft = layout.left() + 8;
        int controlWidth = 154;
        EditBox searchInput = new EditBox(client.font, controlLeft, layout.searchTop(), controlWidth, 18, Component.literal("Search items"));
        searchInput.setHint(Component.literal("Search database"));

        Button trackButton = Button.builder(Component.literal("Track"), ignored -> handleTrackButton(client, context))
            .bounds(layout.trackButtonLeft(), layout.trackButtonTop(), ContainerSidebar.HEADER_ACTION_WIDTH, ContainerSidebar.BUTTON_HEIGHT)
            .build();

        Button databaseButton = Button.builder(Component.literal("    See all"), ignored -> openDatabase(client, context))
            .bounds(controlLeft, layout.databaseButtonTop(), controlWidth, ContainerSidebar.BUTTON_HEIGHT)
            .build();

        Button areaButton = Button.builder(Component.literal("    Area: Other"), ignored -> toggleCategoryPicker(context))
            .bounds(controlLeft, layout.areaButtonTop(), controlWidth, ContainerSidebar.BUTTON_HEIGHT)
            .build();

        Button markerButton = Button.builder(Component.literal("    Mark location"), ignored -> toggleMarker(client, context))
            .bounds(controlLeft, layout.markerButtonTop(), controlWidth, ContainerSidebar.BUTTON_HEIGHT)
            .build();

        Screens.getWidgets(context.screen()).add(searchInput);
        Screens.getWidgets(context.screen()).add(trackButton);
        Screens.getWidgets(context.screen()).add(databaseButton);
        Screens.getWidgets(context.screen()).add(areaButton);
        Screens.getWidgets(context.screen()).add(markerButton);

        // Kept in the context so that positionWidgets can move them to match the layout on every
        // render.
        context.attachButtons(trackButton, databaseButton, areaButton, markerButton, searchInput);
        rebuildCategoryPicker(client, context);
    }

    private void handleTrackButton(Minecraft client, TrackedScreenContext context) {
        // The button toggles tracking: a tracked container is untracked, and an untracked one is
        // saved with an announcement, which sets tracked once the save succeeds.
        context.setCategoryPickerVisible(false);
        if (context.tracked()) {
            untrack(client, context);
            return;
        }

        saveSnapshot(client, context, true);
    }

    private void toggleCategoryPicker(TrackedScreenContext context) {
        context.setCategoryPickerVisible(!context.categoryPickerVisible());
    }

    private void openDatabase(Minecraft client, TrackedScreenContext context) {
        StorageRepository repository = repositoryManager.currentFor(client);
        if (repository == null) {
            return;
        }

        // The text in the sidebar box becomes the initial query, or an empty one when there is no
        // box.
        String query = context.sidebarSearchInput() == null ? "" : context.sidebarSearchInput().getValue();
        // The container screen is passed as the parent, and that is what makes onClientTick keep
        // this context alive while the search screen is open.
        client.gui.setScreen(new StorageSearchScreen(new SearchScreenViewModel(client, repository), markerManager, context.screen(), query));
    }

    private void toggleMarker(Minecraft client, TrackedScreenContext context) {
        // Only tracked containers can be marked.
        if (!context.tracked()) {
            return;
        }

        var result = markerManager.toggle(client, context.key());
        announce(client, Component.literal(result.marked() ? "Location marked." : "Location unmarked."), true);
    }

    public boolean handleKeyPressed(Screen screen, KeyEvent event) {
        TrackedScreenContext context = contexts.get(screen);
        if (context == null) {
            return false;
        }

        // Returns true when the key was used. While the sidebar search is focused, Enter opens the
        // database and every other key except escape goes to the box; escape falls through to the
        // category checks below.
        if (context.sidebarSearchFocused()) {
            if (isEnter(event)) {
                openDatabase(Minecraft.getInstance(), context);
                return true;
            }

            // 256 is the escape key code
            if (event.key() != 256) {
                context.sidebarSearchInput().keyPressed(event);
                return true;
            }
        }

        // With neither input focused, false hands the key back to the screen for its normal
        // handling.
        if (!context.categoryInputFocused()) {
            return false;
        }

        if (event.key() == 256) {
            context.setCategoryPickerVisible(false);
            return true;
        }

        if (isEnter(event)) {
            createNewCategoryFromInput(Minecraft.getInstance(), context);
            return true;
        }

        // Typed keys edit the category box, and the create button is refreshed after each edit.
        context.categoryInput().keyPressed(event);
        context.updateCategoryCreateButton();
        return true;
    }

    public boolean handleInsertText(Screen screen, String input) {
        TrackedScreenContext context = contexts.get(screen);
        if (context == null) {
            return false;
        }

        // Typed characters go to whichever sidebar input is focused, the search box first;
        // otherwise false leaves them to the screen.
        if (context.sidebarSearchFocused()) {
            context.sidebarSearchInput().insertText(input);
            return true;
        }

        if (!context.categoryInputFocused()) {
            return false;
        }

        context.categoryInput().insertText(input);
        context.updateCategoryCreateButton();
        return true;
    }

    public void renderSidebar(Screen screen, GuiGraphicsExtractor graphics) {
        TrackedScreenContext context = contexts.get(screen);
        if (context == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Layouts are computed fresh and the widgets repositioned before each draw, so their
        // positions always match the current layout and picker state.
        context.positionWidgets(ContainerSidebar.layout(context, client), ContainerSidebar.categoryPanelLayout(context, client));
        ContainerSidebar.render(graphics, context, client);
    }

    public void renderSidebarIcons(Screen screen, GuiGraphicsExtractor graphics) {
        TrackedScreenContext context = contexts.get(screen);
        if (context == null) {
            return;
        }

        // Icons are drawn in a separate pass from the rest of the sidebar.
        ContainerSidebar.renderActionIcons(graphics, context, Minecraft.getInstance());
    }

    // 257 is the return key, 335 the keypad enter key
    private boolean isEnter(KeyEvent event) {
        return event.key() == 257 || event.key() == 335;
    }

    private void rebuildCategoryPicker(Minecraft client, TrackedScreenContext context) {
        // The old category widgets are taken off the screen before new ones are built, so repeated
        // rebuilds never leave duplicate buttons behind.
        for (AbstractWidget widget : context.categoryWidgets()) {
            ((ScreenInvoker) context.screen()).storagelogger$removeWidget(widget);
        }
        context.clearCategoryWidgets();
        createCategoryPicker(client, context);
    }

    private void createCategoryPicker(Minecraft client, TrackedScreenContext context) {
        StorageRepository repository = repositoryManager.currentFor(client);
        if (repository == null) {
            return;
        }

        // join waits on the calling thread until the category list has loaded.
        List<String> categories = repository.listCategories().join();
        ContainerSidebar.CategoryPanelLayout panel = ContainerSidebar.categoryPanelLayout(context, client);

        List<Button> categoryButtons = new ArrayList<>();
        for (int index = 0; index < categories.size(); index++) {
            String category = categories.get(index);
            // Each category gets an unlabeled button, placed by its index in the panel grid, with
            // the name shown as a tooltip. A click selects the category, hides the picker and
            // saves with an announcement, which also tracks an untracked container.
            Button categoryButton = Button.builder(Component.empty(), ignored -> {
                    context.setCategory(category);
                    context.setCategoryPickerVisible(false);
                    saveSnapshot(client, context, true);
                })
                .bounds(panel.buttonX(index), panel.buttonY(index), panel.columnWidth(), ContainerSidebar.BUTTON_HEIGHT)
                .build();
            categoryButton.setTooltip(Tooltip.create(Component.literal(category)));
            Screens.getWidgets(context.screen()).add(categoryButton);
            categoryButtons.add(categoryButton);
        }

        EditBox categoryInput = new EditBox(client.font, panel.inputX(), panel.inputTop(), panel.inputWidth(), 18, Component.literal("Area"));
        categoryInput.setHint(Component.literal("New area"));
        // The "+" button sits 2 pixels to the right of the input: with inputX 100 and inputWidth
        // 120 it starts at x 222 and is 20 wide.
        Button createButton = Button.builder(Component.literal("+"), ignored -> createNewCategoryFromInput(client, context))
            .bounds(panel.inputX() + panel.inputWidth() + 2, panel.inputTop(), 20, ContainerSidebar.BUTTON_HEIGHT)
            .build();
        categoryInput.setResponder(ignored -> context.updateCategoryCreateButton());

        Screens.getWidgets(context.screen()).add(categoryInput);
        Screens.getWidgets(context.screen()).add(createButton);

        context.attachCategoryWidgets(categories, categoryButtons, categoryInput, createButton);
        // Positioned immediately so the new widgets are in place before the next render.
        context.positionWidgets(ContainerSidebar.layout(context, client), ContainerSidebar.categoryPanelLayout(context, client));
        context.updateCategoryCreateButton();
    }

    private void createNewCategoryFromInput(Minecraft client, TrackedScreenContext context) {
        StorageRepository repository = repositoryManager.currentFor(client);
        if (repository == null || context.categoryInput() == null) {
            return;
        }

        // The name is trimmed, and blank names are ignored without any message.
        String categoryName = context.categoryInput().getValue().trim();
        if (categoryName.isBlank()) {
            return;
        }

        repository.createCategory(categoryName)
            .whenComplete((category, error) -> client.execute(() -> {
                // On failure the error goes to chat and the input gets focus back, so the text can
                // be corrected.
                if (error != null) {
                    announce(client, Component.literal("Storage Logger error: " + error.getMessage()), false);
                    context.focusCategoryInput();
                    return;
                }

                // On success the new category is selected, the picker is rebuilt so its button
                // appears, the panel stays open and the container is saved.
                context.setCategory(category);
                context.clearCategoryInput();
                rebuildCategoryPicker(client, context);
                context.setCategoryPickerVisible(true);
                saveSnapshot(client, context, true);
            }));
    }

    private void saveSnapshot(Minecraft client, TrackedScreenContext context, boolean announce) {
        StorageRepository repository = repositoryManager.currentFor(client);
        // Without a repository for the current scope nothing is captured, and the player sees the
        // scope message instead.
        if (repository == null) {
            announce(client, Component.translatable("message.storagelogger.scope_missing"), true);
            return;
        }

        // The slots are read synchronously before the async write, so the snapshot reflects the
        // menu at call time.
        ContainerSnapshot snapshot = captureSnapshot(client, context);
        repository.trackSnapshot(snapshot)
            .whenComplete((result, error) -> client.execute(() -> {
                if (error != null) {
                    // Errors always go to chat, even for silent saves made when a container
                    // closes.
                    announce(client, Component.literal("Storage Logger error: " + error.getMessage()), false);
                    return;
                }

                // A successful save marks the context tracked even when announce is false.
                context.setTracked(true);
                if (announce) {
                    Component message = switch (result.outcome()) {
                        case INSERTED -> Component.translatable("message.storagelogger.tracked");
                        case UPDATED -> Component.translatable("message.storagelogger.updated");
                        case UNCHANGED -> Component.translatable("message.storagelogger.unchanged");
                    };
                    announce(client, message, true);
                }
            }));
    }

    private void untrack(Minecraft client, TrackedScreenContext context) {
        StorageRepository repository = repositoryManager.currentFor(client);
        if (repository == null) {
            announce(client, Component.translatable("message.storagelogger.scope_missing"), true);
            return;
        }

        repository.untrackContainer(context.key())
            .whenComplete((removed, error) -> client.execute(() -> {
                if (error != null) {
                    announce(client, Component.literal("Storage Logger error: " + error.getMessage()), false);
                    return;
                }

                // Only a removal the repository confirms clears the tracked flag and the marker; a
                // false result changes nothing and shows no message.
                if (Boolean.TRUE.equals(removed)) {
                    context.setTracked(false);
                    markerManager.clearMarker(client, context.key());
                    announce(client, Component.translatable("message.storagelogger.removed"), true);
                }
            }));
    }

    private ContainerSnapshot captureSnapshot(Minecraft client, TrackedScreenContext context) {
        List<ContainerSlotEntry> slots = new ArrayList<>();
        List<NestedItemEntry> nested = new ArrayList<>();
        int logicalSlotIndex = 0;

        // Slots backed by the player's own inventory are skipped, and with no player nothing is
        // skipped. The logical index counts every other slot, empty ones included: a menu with 27
        // container slots followed by 36 player slots gives indices 0 to 26 and a slot count of
        // 27.
        for (Slot slot : context.screen().getMenu().slots) {
            if (client.player != null && slot.container == client.player.getInventory()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                TrackedItemIdentity.CapturedItem capturedItem = TrackedItemIdentity.capture(stack, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                slots.add(new ContainerSlotEntry(
                    logicalSlotIndex,
                    capturedItem.itemId(),
                    capturedItem.displayName(),
                    stack.getCount(),
                    capturedItem.iconData()
                ));
                // Nested contents found inside a stack are recorded under the same logical index
                // as the stack that holds them.
                nested.addAll(NestedContentExtractor.extract(logicalSlotIndex, stack));
            }

            logicalSlotIndex++;
        }

        ContainerSnapshot snapshot = new ContainerSnapshot(
            context.key(),
            context.screen().getTitle().getString(),
            context.category() == null || context.category().isBlank() ? "Other" : context.category(),
            System.currentTimeMillis(),
            logicalSlotIndex,
            slots,
            nested,
            ""
        );

        // The returned snapshot is the one built by SnapshotHasher.withHash, not the one created
        // above.
        return SnapshotHasher.withHash(snapshot);
    }

    private void announce(Minecraft client, Component message, boolean overlay) {
        // Messages are dropped when no player exists; overlay selects the action bar instead of
        // chat.
        if (client.player == null) {
            return;
        }

        if (overlay) {
            client.player.sendOverlayMessage(message);
        } else {
            client.player.sendSystemMessage(message);
        }
    }
}
