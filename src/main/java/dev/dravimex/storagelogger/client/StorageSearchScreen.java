/*
 * Shows a two-pane client screen for finding logged items. The left pane lists item totals for the
 * query and the chosen area. The right pane shows the marked containers and the selected item's
 * locations, or one container's snapshot. Every lookup is a future from the view model whose
 * result is applied through the client's execute, and stale search and location replies are
 * discarded. Typing, cycling areas or changing areas starts a new search, and a search whose
 * results still contain the selected item reloads its locations. Geometry comes from the window
 * size on each call, so init and the render methods repeat the same arithmetic.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.ContainerDetail;
import dev.dravimex.storagelogger.model.ContainerItemEntry;
import dev.dravimex.storagelogger.model.ItemAggregate;
import dev.dravimex.storagelogger.model.ItemLocation;
import dev.dravimex.storagelogger.model.TrackedContainerKey;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class StorageSearchScreen extends Screen {
    /**
     * Epoch-millisecond capture times are shown in the JVM's default time zone as month-day and
     * 24-hour time, with no year.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());
    private static final int OUTER_MAX_WIDTH = 760;
    private static final int OUTER_PADDING = 10;
    private static final int COLUMN_GAP = 14;
    private static final int CONTROL_HEIGHT = 20;
    private static final int CATEGORY_BUTTON_WIDTH = 118;
    private static final int DELETE_BUTTON_WIDTH = 92;
    private static final int CREATE_BUTTON_WIDTH = 102;
    /**
     * Top edges in GUI pixels: the search row, the area-creation row below it, then the panels,
     * whose lists start at 120. Only widths follow the window size.
     */
    private static final int SEARCH_TOP = 34;
    private static final int AREA_CREATE_TOP = 60;
    private static final int PANEL_TOP = 92;
    private static final int LIST_TOP = 120;
    private static final int MARKED_TOP = 120;
    private static final int MARKED_HEADER_HEIGHT = 14;
    private static final int MARKED_ROW_HEIGHT = 20;
    private static final int MARKED_ROW_GAP = 2;
    /**
     * The marked list shows three rows at a time and scrolls within them; MARKED_ROW_GAP trims the
     * bottom of each row's clickable range.
     */
    private static final int MARKED_VISIBLE_ROWS = 3;
    private static final int MARKED_UNMARK_WIDTH = 56;
    private static final int MARKED_SECTION_GAP = 10;
    private static final int DETAIL_META_TOP = 120;
    /**
     * In detail mode the right pane stacks three metadata lines from 120, the action buttons at
     * 162 and the item list from 192.
     */
    private static final int DETAIL_ACTIONS_TOP = 162;
    private static final int DETAIL_LIST_TOP = 192;
    private static final int ROW_HEIGHT = 22;

    private final SearchScreenViewModel viewModel;
    private final ContainerMarkerManager markerManager;
    private final Screen parentScreen;
    private final String initialQuery;

    private EditBox searchBox;
    private EditBox newCategoryBox;
    private Button categoryButton;
    private Button deleteCategoryButton;
    private Button createCategoryButton;
    private Button detailBackButton;
    private Button detailMarkerButton;
    private Button detailUntrackButton;

    /**
     * Current search results and the selected item's locations. Async replies replace both lists
     * whole, and both start empty so rendering never sees null.
     */
    private List<ItemAggregate> aggregates = List.of();
    private List<ItemLocation> locations = List.of();
    /**
     * Always holds at least "All", because both the default and every merged reload contain it;
     * categoryIndex points into this list.
     */
    private List<String> categories = List.of("All", "Other");
    /**
     * When non-null, the right pane switches from locations to this container's snapshot and the
     * detail buttons are shown.
     */
    private ContainerDetail selectedContainer;
    private String selectedItemId;
    private int categoryIndex;
    /**
     * First visible row of each scrolling list. Each is reset to zero when its list is replaced
     * and clamped when scrolled.
     */
    private int aggregateOffset;
    private int markedOffset;
    private int locationOffset;
    private int detailOffset;
    /**
     * Incremented for each search, so a reply whose captured id is older than this value is
     * ignored.
     */
    private long searchRequestId;
    private String statusText = "";

    StorageSearchScreen(SearchScreenViewModel viewModel, ContainerMarkerManager markerManager, Screen parentScreen, String initialQuery) {
        super(Component.translatable("screen.storagelogger.title"));
        this.viewModel = viewModel;
        this.markerManager = markerManager;
        this.parentScreen = parentScreen;
        // A null query is stored as an empty string so init can hand it straight to the search
        // box.
        this.initialQuery = initialQuery == null ? "" : initialQuery;
    }

    protected void init() {
        int left = contentLeft();
        // Example at 854 wide: the outer width is min(760, 834) = 760 and the content width 740,
        // so the box gets 740 - 118 - 92 - 16 = 514. The two buttons then end exactly at the
        // content's right edge after 8-pixel gaps.
        int searchWidth = contentWidth() - CATEGORY_BUTTON_WIDTH - DELETE_BUTTON_WIDTH - 16;
        // A re-init (resize) keeps the text already typed; the first init starts from the initial
        // query.
        String query = searchBox == null ? initialQuery : searchBox.getValue();
        searchBox = new EditBox(font, left, SEARCH_TOP, searchWidth, CONTROL_HEIGHT, Component.translatable("screen.storagelogger.search"));
        searchBox.setValue(query);
        // The responder is attached after setValue, so filling the box here does not start a
        // search; the explicit submitSearch at the end of init does.
        searchBox.setResponder(this::submitSearch);
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
        searchBox.setFocused(true);

        // The label's leading spaces sit under the icon that renderControlIcons draws 2 pixels
        // inside this button's left end.
        categoryButton = Button.builder(Component.literal("    Area: All"), button -> cycleCategory())
                .bounds(left + searchWidth + 8, SEARCH_TOP, CATEGORY_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build();
        addRenderableWidget(categoryButton);

        deleteCategoryButton = Button.builder(Component.literal("    Delete Area"), button -> deleteCurrentCategory())
                .bounds(left + searchWidth + CATEGORY_BUTTON_WIDTH + 16, SEARCH_TOP, DELETE_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build();
        addRenderableWidget(deleteCategoryButton);

        // The area box and Create button span the same content width as the search row. At a
        // content width of 740 that is 630, plus an 8-pixel gap, plus 102.
        int newAreaWidth = contentWidth() - CREATE_BUTTON_WIDTH - 8;
        newCategoryBox = new EditBox(font, left, AREA_CREATE_TOP, newAreaWidth, CONTROL_HEIGHT, Component.literal("New area"));
        newCategoryBox.setHint(Component.literal("Create new area"));
        newCategoryBox.setResponder(value -> updateCreateCategoryButton());
        addRenderableWidget(newCategoryBox);

        createCategoryButton = Button.builder(Component.literal("    Create Area"), button -> createCategory())
                .bounds(left + newAreaWidth + 8, AREA_CREATE_TOP, CREATE_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build();
        addRenderableWidget(createCategoryButton);
        // Starts disabled for an empty box; from here on the box's responder keeps it in step with
        // the text.
        updateCreateCategoryButton();

        int rightLeft = locationsLeft();
        int buttonGap = 6;
        int backWidth = 60;
        int markerWidth = 74;
        // Untrack takes whatever width is left in the right pane after Back, Mark and two 6-pixel
        // gaps. At a 355-pixel inner width that is 209.
        int untrackWidth = paneInnerWidth() - backWidth - markerWidth - buttonGap * 2;
        detailBackButton = Button.builder(Component.literal("   Back"), button -> closeDetail())
                .bounds(rightLeft, DETAIL_ACTIONS_TOP, backWidth, CONTROL_HEIGHT)
                .build();
        detailMarkerButton = Button.builder(Component.literal("   Mark"), button -> toggleDetailMarker())
                .bounds(rightLeft + backWidth + buttonGap, DETAIL_ACTIONS_TOP, markerWidth, CONTROL_HEIGHT)
                .build();
        detailUntrackButton = Button.builder(Component.literal("   Untrack"), button -> untrackSelectedContainer())
                .bounds(rightLeft + backWidth + markerWidth + buttonGap * 2, DETAIL_ACTIONS_TOP, untrackWidth, CONTROL_HEIGHT)
                .build();
        addRenderableWidget(detailBackButton);
        addRenderableWidget(detailMarkerButton);
        addRenderableWidget(detailUntrackButton);
        // Hidden until a snapshot opens. The buttons must exist before the calls below, because
        // submitSearch hides them again.
        setDetailButtonsVisible(false);

        // Null keeps the current area label and, unlike a non-null argument, does not start a
        // second search once the areas arrive.
        loadCategories(null);
        submitSearch(query);
    }

    @Override
    public void onClose() {
        if (parentScreen != null) {
            // Returns to the screen that opened this one instead of closing; without a parent the
            // default close applies.
            viewModel.minecraft().gui.setScreen(parentScreen);
            return;
        }

        super.onClose();
    }

    Screen parentScreen() {
        return parentScreen;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: backdrop and panel fills first, then the widgets, then the icons
        // over the buttons, then the list rows and text.
        renderTransparentBackdrop(graphics);
        renderPanels(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderControlIcons(graphics);
        renderAggregates(graphics);
        if (selectedContainer == null) {
            renderLocations(graphics);
        } else {
            renderContainerDetail(graphics);
        }
        if (!statusText.isBlank()) {
            graphics.text(font, statusText, contentLeft(), height - 20, 0xFFE8E8E8);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseEvent, boolean doubleClick) {
        // Widgets get the click first, so buttons and edit boxes win over the row hit tests below.
        if (super.mouseClicked(mouseEvent, doubleClick)) {
            return true;
        }

        double mouseX = mouseEvent.x();
        double mouseY = mouseEvent.y();
        int totalsLeft = totalsLeft();
        // Item rows are tested even while a snapshot is open, since the left pane stays visible. A
        // hit loads that item's locations and closes the snapshot.
        for (int row = 0; row < visibleRows(LIST_TOP); row++) {
            int index = aggregateOffset + row;
            if (index >= aggregates.size()) {
                break;
            }
            int rowTop = LIST_TOP + row * ROW_HEIGHT;
            // A row's hit range covers the top 20 of its 22 pixels, leaving the 2-pixel gap
            // between rows dead.
            if (mouseX >= totalsLeft && mouseX <= totalsLeft + paneInnerWidth() && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT - 2) {
                selectAggregate(aggregates.get(index).itemId());
                return true;
            }
        }

        // With a snapshot showing, the right pane has no marked or location rows to hit.
        if (selectedContainer != null) {
            return false;
        }

        List<TrackedContainerKey> markedContainers = currentMarkedContainers();
        if (!markedContainers.isEmpty()) {
            for (int row = 0; row < visibleMarkedRows(); row++) {
                int index = markedOffset + row;
                if (index >= markedContainers.size()) {
                    break;
                }

                int rowTop = markedRowsTop() + row * MARKED_ROW_HEIGHT;
                int rowBottom = rowTop + MARKED_ROW_HEIGHT - MARKED_ROW_GAP;
                boolean inside = mouseX >= locationsLeft()
                        && mouseX <= locationsLeft() + paneInnerWidth()
                        && mouseY >= rowTop
                        && mouseY <= rowBottom;
                if (!inside) {
                    continue;
                }

                TrackedContainerKey key = markedContainers.get(index);
                // The rightmost 56 pixels of a marked row are its Unmark area; a click anywhere
                // else in the row opens that container's snapshot.
                boolean onUnmarkButton = mouseX >= locationsLeft() + paneInnerWidth() - MARKED_UNMARK_WIDTH;
                if (onUnmarkButton) {
                    unmarkContainer(key);
                } else {
                    openContainerDetail(key);
                }
                return true;
            }
        }

        int locationsLeft = locationsLeft();
        // Location rows begin below the marked section when it is showing, so this must be the
        // same locationsTop used when they were drawn.
        for (int row = 0; row < visibleRows(locationsTop()); row++) {
            int index = locationOffset + row;
            if (index >= locations.size()) {
                break;
            }
            int rowTop = locationsTop() + row * ROW_HEIGHT;
            if (mouseX >= locationsLeft && mouseX <= locationsLeft + paneInnerWidth() && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT - 2) {
                openContainerDetail(locations.get(index).key());
                return true;
            }
        }

        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The column under the pointer decides which list scrolls. Signum makes each wheel step
        // move one row whatever its size, and a positive (upward) step moves toward the top:
        // offset 3 with amount 1.0 gives 2 before clamping.
        if (mouseX < locationsLeft()) {
            aggregateOffset = clampOffset(aggregateOffset - (int) Math.signum(verticalAmount), aggregates.size(), LIST_TOP);
        } else if (selectedContainer == null) {
            // Over the marked rows, from the list top down to 198, the marked list scrolls; below
            // that the location list scrolls.
            if (hasMarkedSection() && mouseY >= LIST_TOP && mouseY <= markedSectionBottom()) {
                markedOffset = clampOffset(markedOffset - (int) Math.signum(verticalAmount), currentMarkedContainers().size(), markedRowsTop(), visibleMarkedRows());
            } else {
                locationOffset = clampOffset(locationOffset - (int) Math.signum(verticalAmount), locations.size(), locationsTop());
            }
        } else {
            detailOffset = clampOffset(detailOffset - (int) Math.signum(verticalAmount), selectedContainer.items().size(), DETAIL_LIST_TOP);
        }
        // Always reports the scroll as handled, even when no list moved.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // While the area box has focus it takes every key: Enter creates the area, and Escape
        // falls through to the screen's normal handling.
        if (isFocusedInput(newCategoryBox)) {
            if (isEnter(keyEvent)) {
                createCategory();
                return true;
            }

            // 256 is the escape key
            if (keyEvent.key() == 256) {
                return super.keyPressed(keyEvent);
            }

            // The box's result is ignored and true is returned, so keys the box does not use never
            // reach the screen.
            newCategoryBox.keyPressed(keyEvent);
            return true;
        }

        // Keys the search box does not handle are swallowed too, except Escape, which reaches the
        // screen's own handling.
        if (isFocusedInput(searchBox)) {
            if (searchBox.keyPressed(keyEvent)) {
                return true;
            }
            if (keyEvent.key() != 256) {
                return true;
            }
        }

        return super.keyPressed(keyEvent);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void insertText(String text, boolean overwrite) {
        // Typed characters go into whichever box has focus. After an insert into the area box, the
        // create button's state is refreshed.
        if (isFocusedInput(newCategoryBox)) {
            newCategoryBox.insertText(text);
            updateCreateCategoryButton();
            return;
        }

        if (isFocusedInput(searchBox)) {
            searchBox.insertText(text);
            return;
        }

        super.insertText(text, overwrite);
    }

    private void loadCategories(String preferredCategory) {
        // The label to restore is captured now, before the async load, so a reload keeps the same
        // area selected if it still exists.
        String currentCategory = preferredCategory == null ? currentCategoryLabel() : preferredCategory;
        viewModel.listCategories().whenComplete((loadedCategories, error) -> viewModel.minecraft().execute(() -> {
            // A failed or empty reply falls back to the two built-in areas rather than leaving the
            // old list.
            if (error != null || loadedCategories == null || loadedCategories.isEmpty()) {
                categories = List.of("All", "Other");
            } else {
                categories = mergeAllCategory(loadedCategories.stream().sorted().toList());
            }

            // An area that vanished falls back to index 0, which is always "All".
            int preferredIndex = categories.indexOf(currentCategory);
            categoryIndex = preferredIndex >= 0 ? preferredIndex : 0;
            updateCategoryButton();
            // A reload for a preferred area searches again once that area is the filter.
            if (preferredCategory != null) {
                submitSearch(searchBox.getValue());
            }
        }));
    }

    private List<String> mergeAllCategory(List<String> loadedCategories) {
        // "All" is prepended unless the sorted list already starts with it, so it appears first.
        // Example: ["Mine", "Other"] becomes ["All", "Mine", "Other"].
        if (!loadedCategories.isEmpty() && "All".equals(loadedCategories.get(0))) {
            return loadedCategories;
        }

        return Stream.concat(Stream.of("All"), loadedCategories.stream()).toList();
    }

    private void cycleCategory() {
        // Wraps to "All" after the last area. Categories is never empty, so the modulo never
        // divides by zero.
        categoryIndex = (categoryIndex + 1) % categories.size();
        updateCategoryButton();
        // Changing the filter drops any open snapshot before searching within the new area.
        closeDetail();
        submitSearch(searchBox.getValue());
    }

    private void updateCategoryButton() {
        categoryButton.setMessage(Component.literal("    Area: " + currentCategoryLabel()));
        updateDeleteCategoryButton();
    }

    private void updateCreateCategoryButton() {
        // Enabled only for a name with visible characters, matching the trim and blank check in
        // createCategory.
        createCategoryButton.active = newCategoryBox != null && !newCategoryBox.getValue().trim().isBlank();
    }

    private void updateDeleteCategoryButton() {
        // Does nothing until init has built the button.
        if (deleteCategoryButton == null) {
            return;
        }

        String category = currentCategoryLabel();
        // "All" and "Other" are built in and never deletable, so the button is disabled while
        // either is selected.
        deleteCategoryButton.active = !"All".equals(category) && !"Other".equals(category);
    }

    private void createCategory() {
        String category = newCategoryBox.getValue().trim();
        if (category.isBlank()) {
            return;
        }

        statusText = "Creating area...";
        // On success the box is cleared and the areas reload with the new one preferred, which
        // selects it and re-runs the search within it.
        viewModel.createCategory(category).whenComplete((createdCategory, error) -> viewModel.minecraft().execute(() -> {
            if (error != null) {
                statusText = "Create area failed: " + rootMessage(error);
                return;
            }

            newCategoryBox.setValue("");
            updateCreateCategoryButton();
            loadCategories(createdCategory);
            closeDetail();
            statusText = "Area ready: " + createdCategory;
        }));
    }

    private void deleteCurrentCategory() {
        String category = currentCategoryLabel();
        if ("All".equals(category) || "Other".equals(category)) {
            return;
        }

        statusText = "Deleting area...";
        viewModel.deleteCategory(category).whenComplete((deleted, error) -> viewModel.minecraft().execute(() -> {
            if (error != null) {
                statusText = "Delete area failed: " + rootMessage(error);
                return;
            }

            // A false or null reply means nothing was deleted; only a TRUE reply resets the
            // selection.
            if (!Boolean.TRUE.equals(deleted)) {
                statusText = "Area not found.";
                return;
            }

            selectedItemId = null;
            locations = List.of();
            closeDetail();
            // Reloading with "Other" preferred makes it the filter and searches again.
            loadCategories("Other");
            statusText = "Area deleted. Containers moved to Other.";
        }));
    }

    private String currentCategoryFilter() {
        String label = currentCategoryLabel();
        // "All" means no filter, so the view model receives null for it.
        return "All".equals(label) ? null : label;
    }

    private String currentCategoryLabel() {
        if (categories.isEmpty()) {
            return "All";
        }

        // Clamps the index into range in case a reload shortened the list before categoryIndex was
        // updated.
        return categories.get(Math.max(0, Math.min(categoryIndex, categories.size() - 1)));
    }

    private void submitSearch(String query) {
        // Each call claims a new id, and replies for older ids are ignored, so fast typing shows
        // only the latest query's results.
        long requestId = ++searchRequestId;
        statusText = "Searching...";
        // Every new search closes the snapshot view and resets the marked list to its top.
        selectedContainer = null;
        setDetailButtonsVisible(false);
        markedOffset = 0;

        // If no reply arrives within eight seconds, the future fails with a TimeoutException,
        // which then shows as a failed search.
        viewModel.search(query, currentCategoryFilter()).orTimeout(8, TimeUnit.SECONDS).whenComplete((items, error) -> viewModel.minecraft().execute(() -> {
            if (requestId != searchRequestId) {
                return;
            }

            if (error != null) {
                statusText = "Search failed: " + rootMessage(error);
                return;
            }

            aggregates = items;
            aggregateOffset = 0;
            statusText = "";
            // If the selected item dropped out of the new results, its selection and locations are
            // cleared; if it is still present, its locations are reloaded for the current area.
            if (selectedItemId != null && aggregates.stream().noneMatch(item -> item.itemId().equals(selectedItemId))) {
                selectedItemId = null;
                locations = List.of();
                return;
            }
            if (selectedItemId != null) {
                selectAggregate(selectedItemId);
            } else {
                locations = List.of();
            }
        }));
    }

    private void selectAggregate(String itemId) {
        // The selection is set before the request, so the reply check below can tell whether a
        // newer selection replaced this one.
        selectedItemId = itemId;
        selectedContainer = null;
        detailOffset = 0;
        locationOffset = 0;
        markedOffset = 0;
        setDetailButtonsVisible(false);
        statusText = "Loading locations...";
        viewModel.loadLocations(itemId, currentCategoryFilter()).whenComplete((loadedLocations, error) -> viewModel.minecraft().execute(() -> {
            // A late reply for an item that is no longer selected is dropped.
            if (!itemId.equals(selectedItemId)) {
                return;
            }
            if (error != null) {
                statusText = "Location lookup failed: " + rootMessage(error);
                return;
            }

            locations = loadedLocations;
            statusText = "";
        }));
    }

    private void openContainerDetail(TrackedContainerKey key) {
        statusText = "Loading snapshot...";
        viewModel.loadContainerDetail(key).whenComplete((detail, error) -> viewModel.minecraft().execute(() -> {
            // A null detail without an error is reported as a missing snapshot and leaves the
            // current view in place.
            if (error != null || detail == null) {
                statusText = error == null ? "Container snapshot missing." : "Snapshot load failed: " + rootMessage(error);
                return;
            }

            selectedContainer = detail;
            detailOffset = 0;
            setDetailButtonsVisible(true);
            updateDetailMarkerButton();
            statusText = "";
        }));
    }

    private void closeDetail() {
        selectedContainer = null;
        detailOffset = 0;
        setDetailButtonsVisible(false);
    }

    private void toggleDetailMarker() {
        if (selectedContainer == null) {
            return;
        }

        ContainerMarkerManager.MarkerToggleResult result = markerManager.toggle(viewModel.minecraft(), selectedContainer.key());
        // A toggle can change the marked list's length, so its offset is clamped again. The status
        // says whether the marker shows now or is only saved for this dimension.
        markedOffset = clampOffset(markedOffset, currentMarkedContainers().size(), markedRowsTop(), visibleMarkedRows());
        updateDetailMarkerButton();
        statusText = result.marked()
                ? result.visibleNow() ? "Marker added." : "Marker saved for this dimension."
                : "Marker removed.";
    }

    private void unmarkContainer(TrackedContainerKey key) {
        markerManager.clearMarker(viewModel.minecraft(), key);
        // The offset is clamped again for the shorter list, and the detail Mark button is
        // relabelled when the unmarked container is the one on show.
        markedOffset = clampOffset(markedOffset, currentMarkedContainers().size(), markedRowsTop(), visibleMarkedRows());
        if (selectedContainer != null && selectedContainer.key().equals(key)) {
            updateDetailMarkerButton();
        }
        statusText = "Marker removed.";
    }

    private void untrackSelectedContainer() {
        if (selectedContainer == null) {
            return;
        }

        untrackContainer(selectedContainer.key());
    }

    private void untrackContainer(TrackedContainerKey key) {
        statusText = "Removing tracked container...";
        viewModel.untrack(key).whenComplete((removed, error) -> viewModel.minecraft().execute(() -> {
            if (error != null) {
                statusText = "Untrack failed: " + rootMessage(error);
                return;
            }

            // On success the marker is cleared too, and the areas reload with the current one
            // preferred, which re-runs the search so totals drop the removed container.
            if (removed) {
                markerManager.clearMarker(viewModel.minecraft(), key);
                loadCategories(currentCategoryLabel());
                closeDetail();
                statusText = Component.translatable("message.storagelogger.removed").getString();
            }
        }));
    }

    private void setDetailButtonsVisible(boolean visible) {
        // Both visible and active are set, so hidden buttons cannot be clicked.
        detailBackButton.visible = visible;
        detailBackButton.active = visible;
        detailMarkerButton.visible = visible;
        detailMarkerButton.active = visible;
        detailUntrackButton.visible = visible;
        detailUntrackButton.active = visible;
    }

    private void updateDetailMarkerButton() {
        if (selectedContainer == null) {
            return;
        }

        // The label mirrors the marker manager's current state for the container on show.
        detailMarkerButton.setMessage(Component.literal(markerManager.isMarked(selectedContainer.key()) ? "   Unmark" : "   Mark"));
    }

    private void renderTransparentBackdrop(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, width, height, 0x8805090B);
    }

    private void renderControlIcons(GuiGraphicsExtractor graphics) {
        int left = contentLeft();
        // These widths repeat init's arithmetic, so each icon sits 2 pixels inside its button's
        // left end or 18 pixels before an edit box's right end.
        int searchWidth = contentWidth() - CATEGORY_BUTTON_WIDTH - DELETE_BUTTON_WIDTH - 16;
        int newAreaWidth = contentWidth() - CREATE_BUTTON_WIDTH - 8;

        StorageActionIcons.draw(graphics, StorageActionIcons.Type.SEARCH, left + searchWidth - 18, SEARCH_TOP + 2);
        StorageActionIcons.draw(graphics, StorageActionIcons.Type.AREA, left + searchWidth + 10, SEARCH_TOP + 2);
        StorageActionIcons.draw(graphics, StorageActionIcons.Type.DELETE, left + searchWidth + CATEGORY_BUTTON_WIDTH + 18, SEARCH_TOP + 2);
        StorageActionIcons.draw(graphics, StorageActionIcons.Type.AREA, left + newAreaWidth - 18, AREA_CREATE_TOP + 2);
        StorageActionIcons.draw(graphics, StorageActionIcons.Type.CREATE, left + newAreaWidth + 10, AREA_CREATE_TOP + 2);

        // The action icons are drawn only while a snapshot, and so the detail buttons, is showing.
        if (selectedContainer != null) {
            int rightLeft = locationsLeft();
            int backWidth = 60;
            int markerWidth = 74;
            int buttonGap = 6;
            StorageActionIcons.draw(graphics, StorageActionIcons.Type.BACK, rightLeft + 3, DETAIL_ACTIONS_TOP + 2);
            StorageActionIcons.draw(graphics, StorageActionIcons.Type.MARK, rightLeft + backWidth + buttonGap + 3, DETAIL_ACTIONS_TOP + 2);
            StorageActionIcons.draw(graphics, StorageActionIcons.Type.DELETE, rightLeft + backWidth + markerWidth + buttonGap * 2 + 3, DETAIL_ACTIONS_TOP + 2);
        }
    }

    private void renderPanels(GuiGraphicsExtractor graphics) {
        int outerLeft = outerLeft();
        int outerWidth = outerWidth();
        int totalsLeft = totalsLeft();
        int rightLeft = locationsLeft();
        // Layering: a dark border one pixel outside the frame, the frame fill, a 4-pixel accent
        // strip at its top, then the two pane fills, each starting 6 pixels left of its content.
        graphics.fill(outerLeft - 1, 13, outerLeft + outerWidth + 1, height - 13, 0xFF071217);
        graphics.fill(outerLeft, 14, outerLeft + outerWidth, height - 14, 0xE0101F26);
        graphics.fill(outerLeft, 14, outerLeft + outerWidth, 18, 0xFF4FC5CF);
        graphics.text(font, "STORAGE LOGGER", contentLeft(), 23, -1);
        graphics.fill(totalsLeft - 6, PANEL_TOP, totalsLeft - 6 + paneWidth(), height - 22, 0xD0162B33);
        graphics.fill(rightLeft - 6, PANEL_TOP, rightLeft - 6 + paneWidth(), height - 22, 0xD0162B33);
        graphics.fill(totalsLeft - 6, PANEL_TOP, totalsLeft - 6 + paneWidth(), PANEL_TOP + 3, 0xFF2C93A1);
        graphics.fill(rightLeft - 6, PANEL_TOP, rightLeft - 6 + paneWidth(), PANEL_TOP + 3, 0xFF2C93A1);
        graphics.text(font, "ITEM TOTALS", totalsLeft, PANEL_TOP + 8, 0xFFEAF7F8);
        // The right pane's title follows whichever view is showing.
        graphics.text(font, Component.literal(selectedContainer == null ? "LOCATIONS" : "CONTAINER SNAPSHOT"), rightLeft, PANEL_TOP + 8, 0xFFEAF7F8);
    }

    private void renderAggregates(GuiGraphicsExtractor graphics) {
        int left = totalsLeft();
        if (aggregates.isEmpty()) {
            graphics.text(font, Component.translatable("screen.storagelogger.no_results"), left, LIST_TOP, 0xFFB9C7D6);
            return;
        }

        for (int row = 0; row < visibleRows(LIST_TOP); row++) {
            int index = aggregateOffset + row;
            if (index >= aggregates.size()) {
                break;
            }

            ItemAggregate aggregate = aggregates.get(index);
            int rowTop = LIST_TOP + row * ROW_HEIGHT;
            boolean selected = aggregate.itemId().equals(selectedItemId);
            graphics.fill(left - 2, rowTop - 2, left + paneInnerWidth(), rowTop + ROW_HEIGHT - 2, selected ? 0xCC245967 : 0x8A20333A);
            if (selected) {
                graphics.fill(left - 2, rowTop - 2, left, rowTop + ROW_HEIGHT - 2, 0xFF5CE0E7);
            }

            graphics.item(viewModel.resolveIcon(aggregate.itemId(), aggregate.displayName(), aggregate.iconData()), left, rowTop);
            String totalText = String.valueOf(aggregate.totalCount());
            // The count is right-aligned 6 pixels from the pane edge, and the name is cut to the
            // room before it. Example: inner width 355, left 59 and a count 24 pixels wide give
            // totalX 384 and a name limit of 384 - 79 - 8 = 297.
            int totalX = left + paneInnerWidth() - 6 - font.width(totalText);
            int nameX = left + 20;
            graphics.text(font, ellipsize(aggregate.displayName(), totalX - nameX - 8), nameX, rowTop + 2, -1);
            graphics.text(font, totalText, totalX, rowTop + 2, 0xFFE2B95C);
        }
    }

    private void renderLocations(GuiGraphicsExtractor graphics) {
        int left = locationsLeft();
        // The marked section is drawn above the locations even when the item has no locations.
        renderMarkedContainers(graphics, left);
        if (locations.isEmpty()) {
            graphics.text(font, Component.translatable("screen.storagelogger.no_locations"), left, locationsTop(), 0xFFB9C7D6);
            return;
        }

        for (int row = 0; row < visibleRows(locationsTop()); row++) {
            int index = locationOffset + row;
            if (index >= locations.size()) {
                break;
            }

            ItemLocation location = locations.get(index);
            int rowTop = locationsTop() + row * ROW_HEIGHT;
            boolean marked = markerManager.isMarked(location.key());
            // Locations whose container is marked get a brighter fill and an accent bar on their
            // left edge.
            graphics.fill(left - 2, rowTop - 2, left + paneInnerWidth(), rowTop + ROW_HEIGHT - 2, marked ? 0xAA245967 : 0x8A20333A);
            if (marked) {
                graphics.fill(left - 2, rowTop - 2, left, rowTop + ROW_HEIGHT - 2, 0xFF5ED6FF);
            }
            StorageActionIcons.draw(graphics, StorageActionIcons.Type.LOCATION, left + 1, rowTop + 2);
            String line = location.containerName() + " @ " + location.pos().getX() + "," + location.pos().getY() + "," + location.pos().getZ();
            graphics.text(font, ellipsize(line, paneInnerWidth() - 28), left + 20, rowTop + 1, -1);
            // Second line: area, the count directly in the container, and the count nested inside
            // items within it.
            String detail = location.category() + " | " + location.countHere() + " here | +" + location.nestedCountHere() + " nested";
            graphics.text(font, ellipsize(detail, paneInnerWidth() - 28), left + 20, rowTop + 10, 0xFFB9C7D6);
        }
    }

    private void renderMarkedContainers(GuiGraphicsExtractor graphics, int left) {
        List<TrackedContainerKey> markedContainers = currentMarkedContainers();
        if (markedContainers.isEmpty()) {
            return;
        }

        graphics.text(font, Component.literal("Marked"), left, MARKED_TOP, -1);
        // The marked count is right-aligned on the header line.
        graphics.text(font, Component.literal(String.valueOf(markedContainers.size())), left + paneInnerWidth() - font.width(String.valueOf(markedContainers.size())), MARKED_TOP, 0xFFB9C7D6);
        for (int row = 0; row < visibleMarkedRows(); row++) {
            int index = markedOffset + row;
            if (index >= markedContainers.size()) {
                break;
            }

            TrackedContainerKey key = markedContainers.get(index);
            int rowTop = markedRowsTop() + row * MARKED_ROW_HEIGHT;
            int buttonLeft = left + paneInnerWidth() - MARKED_UNMARK_WIDTH;
            graphics.fill(left - 2, rowTop - 2, left + paneInnerWidth(), rowTop + MARKED_ROW_HEIGHT - 2, 0x8A20333A);
            graphics.fill(buttonLeft, rowTop - 2, left + paneInnerWidth(), rowTop + MARKED_ROW_HEIGHT - 2, 0xAA6A3732);
            StorageActionIcons.draw(graphics, StorageActionIcons.Type.MARK, left + 1, rowTop + 1);
            // The description is cut so it ends before the Unmark area.
            graphics.text(font, ellipsize(describeMarkedContainer(key), buttonLeft - left - 28), left + 20, rowTop + 2, -1);
            graphics.text(font, "Unmark", buttonLeft + 6, rowTop + 2, -1);
        }
    }

    private void renderContainerDetail(GuiGraphicsExtractor graphics) {
        if (selectedContainer == null) {
            return;
        }

        int left = locationsLeft();
        graphics.text(font, ellipsize(selectedContainer.containerName(), paneInnerWidth()), left, DETAIL_META_TOP, -1);
        graphics.text(
                font,
                ellipsize(
                        selectedContainer.category() + " | "
                                + selectedContainer.key().displayPos().getX() + ","
                                + selectedContainer.key().displayPos().getY() + ","
                                + selectedContainer.key().displayPos().getZ(),
                        paneInnerWidth()
                ),
                left,
                DETAIL_META_TOP + 12,
                0xFFB9C7D6
        );
        graphics.text(
                font,
                ellipsize(
                        "Seen " + TIME_FORMAT.format(Instant.ofEpochMilli(selectedContainer.capturedAt()))
                                + " | " + selectedContainer.slotCount() + " slots",
                        paneInnerWidth()
                ),
                left,
                DETAIL_META_TOP + 24,
                0xFFB9C7D6
        );

        if (selectedContainer.items().isEmpty()) {
            graphics.text(font, Component.literal("No stored items."), left, DETAIL_LIST_TOP, 0xFFB9C7D6);
            return;
        }

        for (int row = 0; row < visibleRows(DETAIL_LIST_TOP); row++) {
            int index = detailOffset + row;
            if (index >= selectedContainer.items().size()) {
                break;
            }

            ContainerItemEntry item = selectedContainer.items().get(index);
            int rowTop = DETAIL_LIST_TOP + row * ROW_HEIGHT;
            graphics.fill(left - 2, rowTop - 2, left + paneInnerWidth(), rowTop + ROW_HEIGHT - 2, 0x8A20333A);
            graphics.item(viewModel.resolveIcon(item.itemId(), item.displayName(), item.iconData()), left, rowTop);
            // Nested items add " + n" to the count: 12 top-level and 3 nested give "12 + 3", and
            // none nested gives just "12".
            String countText = item.nestedCount() > 0
                    ? item.topLevelCount() + " + " + item.nestedCount()
                    : String.valueOf(item.topLevelCount());
            int countX = left + paneInnerWidth() - 6 - font.width(countText);
            graphics.text(font, ellipsize(item.displayName(), countX - (left + 20) - 8), left + 20, rowTop + 2, -1);
            graphics.text(font, countText, countX, rowTop + 2, 0xFFE2B95C);
        }
    }

    private int visibleRows(int top) {
        // Counts the rows that fit between top and 28 pixels above the bottom, never fewer than
        // four. Example: height 300 with top 120 gives (300 - 120 - 28) / 22 = 6; height 200 gives
        // 2, raised to 4.
        return Math.max(4, (this.height - top - 28) / ROW_HEIGHT);
    }

    private int clampOffset(int offset, int size, int top) {
        // Keeps the offset between 0 and size minus visible rows. Example: 10 items with 6 visible
        // allow 0 to 4, so 5 becomes 4 and -1 becomes 0; a list shorter than the view always gives
        // 0.
        return Math.max(0, Math.min(offset, Math.max(0, size - visibleRows(top))));
    }

    private int clampOffset(int offset, int size, int top, int visibleRows) {
        // Same clamp with an explicit visible count, used for the fixed three-row marked list.
        return Math.max(0, Math.min(offset, Math.max(0, size - visibleRows)));
    }

    private int outerLeft() {
        // Centres the frame; at 854 wide it spans 47 to 807.
        return this.width / 2 - outerWidth() / 2;
    }

    private int outerWidth() {
        // The frame is at most 760 wide and leaves 10 pixels free on each side of narrower
        // windows.
        return Math.min(OUTER_MAX_WIDTH, this.width - 20);
    }

    private int contentLeft() {
        return outerLeft() + OUTER_PADDING;
    }

    private int contentWidth() {
        return outerWidth() - OUTER_PADDING * 2;
    }

    private int paneWidth() {
        // Two equal panes split the content width minus the 14-pixel gap, dropping any odd pixel:
        // (740 - 14) / 2 = 363.
        return (contentWidth() - COLUMN_GAP) / 2;
    }

    private int paneInnerWidth() {
        return paneWidth() - 8;
    }

    private int totalsLeft() {
        return contentLeft() + 2;
    }

    private int locationsLeft() {
        // The right pane starts one pane width plus the gap after the left one, which is 436 at
        // 854 wide.
        return totalsLeft() + paneWidth() + COLUMN_GAP;
    }

    private List<TrackedContainerKey> currentMarkedContainers() {
        // Read fresh from the marker manager on each call, so marked rows follow marker changes
        // without a reload.
        return markerManager.listMarked(viewModel.minecraft());
    }

    private boolean hasMarkedSection() {
        return selectedContainer == null && !currentMarkedContainers().isEmpty();
    }

    private int visibleMarkedRows() {
        return MARKED_VISIBLE_ROWS;
    }

    private int markedRowsTop() {
        // Marked rows start at 138, below the header line at MARKED_TOP, and the section ends at
        // 138 + 3 × 20 = 198.
        return 138;
    }

    private int markedSectionBottom() {
        return markedRowsTop() + visibleMarkedRows() * MARKED_ROW_HEIGHT;
    }

    private int locationsTop() {
        // With the marked section shown, locations start 10 pixels below it at 208; otherwise they
        // start at LIST_TOP.
        return !hasMarkedSection() ? LIST_TOP : markedSectionBottom() + MARKED_SECTION_GAP;
    }

    private String describeMarkedContainer(TrackedContainerKey key) {
        return formatContainerType(key.containerType()) + " @ " + key.displayPos().getX() + "," + key.displayPos().getY() + "," + key.displayPos().getZ();
    }

    private String formatContainerType(String containerType) {
        // Turns an underscore-separated type into capitalised words, so "trapped_chest" becomes
        // "Trapped Chest". Empty parts from doubled underscores add only their separating space.
        String[] parts = containerType.split("_");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }

            String part = parts[i];
            if (!part.isEmpty()) {
                builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }

    // 257 is the main enter key, 335 the keypad enter key
    private boolean isEnter(KeyEvent keyEvent) {
        return keyEvent.key() == 257 || keyEvent.key() == 335;
    }

    private boolean isFocusedInput(EditBox editBox) {
        return editBox != null && editBox.isFocused();
    }

    private String ellipsize(String text, int maxWidth) {
        // Empty text or no room gives an empty string, and text that fits is returned unchanged.
        if (maxWidth <= 0 || text.isEmpty()) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        int suffixWidth = font.width(suffix);
        // When even "..." does not fit, the text is cut to the width with no suffix; otherwise
        // room is kept for the suffix.
        if (maxWidth <= suffixWidth) {
            return font.plainSubstrByWidth(text, maxWidth);
        }
        return font.plainSubstrByWidth(text, maxWidth - suffixWidth) + suffix;
    }

    private String rootMessage(Throwable error) {
        Throwable current = error;
        // Walks to the innermost cause, since async failures may arrive wrapped in a
        // CompletionException. A cause without a message shows its class's simple name instead.
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }
}
