/*
 * Draws the storage tracker side panel beside an open container screen and works out where its
 * icons and the area picker panel go. Each call to render, renderActionIcons, layout or
 * categoryPanelLayout rescans the menu's non-player slots. The positions therefore follow the
 * current contents: up to two top items are listed, and every section below moves with that row
 * count. The panel sits right of the container when it fits on screen, otherwise left of it. The
 * category picker opens beside the panel, preferring the side away from the container. Nothing is
 * cached between calls; the layout records are recomputed each time.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.client.mixin.AbstractContainerScreenAccessor;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class ContainerSidebar {
    /**
     * Panel width in GUI-scaled pixels; it is also the width the category panel aims for before
     * columns demand more.
     */
    static final int WIDTH = 170;
    static final int MARGIN = 6;

    private static final int HEADER_HEIGHT = 28;
    private static final int SEARCH_TOP = 36;
    private static final int CURRENT_LABEL_TOP = 64;
    private static final int SUMMARY_TOP = 76;
    private static final int ITEM_ROW_TOP = 90;
    private static final int ITEM_ROW_HEIGHT = 19;
    /**
     * Caps the rows drawn, the list returned by stats and the row count that layout reserves space
     * for.
     */
    private static final int MAX_VISIBLE_ITEMS = 2;

    static final int BUTTON_HEIGHT = 18;
    static final int HEADER_ACTION_WIDTH = 60;
    private static final int CATEGORY_PANEL_MAX_WIDTH = WIDTH;
    private static final int CATEGORY_MIN_COLUMN_WIDTH = 64;
    private static final int CATEGORY_PANEL_GAP = 6;
    private static final int CATEGORY_PANEL_PADDING = 8;
    private static final int CATEGORY_HEADER_HEIGHT = 28;
    private static final int CATEGORY_LIST_TOP = 35;
    private static final int CATEGORY_ROW_HEIGHT = 20;
    private static final int CATEGORY_COLUMN_GAP = 4;
    /**
     * Height of the category panel apart from its list rows; it is subtracted from the screen
     * height to find how many rows fit.
     */
    private static final int CATEGORY_PANEL_FIXED_HEIGHT = 76;

    private ContainerSidebar() {
    }

    /**
     * Prefers MARGIN px right of the container image when the panel plus a trailing margin fits in
     * the scaled window, else goes left of the container clamped to MARGIN. Example: leftPos 100
     * and imageWidth 176 give 282; on a 427-wide window 282+170+6=458 is too wide, so it returns
     * max(6, 100-170-6)=6.
     */
    static int left(TrackedScreenContext context, Minecraft client) {
        // The screen is cast to the accessor interface to read the container's position and image
        // width.
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) context.screen();
        int preferredLeft = accessor.storagelogger$getLeftPos()
            + accessor.storagelogger$getImageWidth()
            + MARGIN;
        int screenWidth = client.getWindow().getGuiScaledWidth();
        if (preferredLeft + WIDTH + MARGIN <= screenWidth) {
            return preferredLeft;
        }

        return Math.max(MARGIN, accessor.storagelogger$getLeftPos() - WIDTH - MARGIN);
    }

    /**
     * The sidebar's top edge lines up with the container image's top.
     */
    static int top(TrackedScreenContext context) {
        return ((AbstractContainerScreenAccessor) context.screen()).storagelogger$getTopPos();
    }

    /**
     * Scans the container only to learn how many item rows to reserve.
     */
    static SidebarLayout layout(TrackedScreenContext context, Minecraft client) {
        ContainerStats stats = stats(context, client);
        return layout(context, client, stats.topItems().size());
    }

    static void render(
        GuiGraphicsExtractor graphics,
        TrackedScreenContext context,
        Minecraft client
    ) {
        // Stats are computed once here and reused for both layout and drawing, so the reserved
        // rows match the rows drawn.
        ContainerStats stats = stats(context, client);
        SidebarLayout layout = layout(context, client, stats.topItems().size());
        int left = layout.left();
        int top = layout.top();
        int bottom = layout.bottom();

        // Fill order matters: dark one-pixel border, translucent body, header band, then a
        // two-pixel accent along the header's bottom edge.
        graphics.fill(left - 1, top - 1, left + WIDTH + 1, bottom + 1, 0xFF071217);
        graphics.fill(left, top, left + WIDTH, bottom, 0xE0122229);
        graphics.fill(left, top, left + WIDTH, top + HEADER_HEIGHT, 0xE0183B45);
        graphics.fill(left, top + HEADER_HEIGHT - 2, left + WIDTH, top + HEADER_HEIGHT, 0xFF4FC5CF);
        graphics.text(client.font, "Storage Tracker", left + 9, top + 10, 0xFFFFFFFF);

        // Dark box at the search position; its height matches one item row, and renderActionIcons
        // puts the search icon inside it.
        graphics.fill(left + 8, top + SEARCH_TOP - 1, left + WIDTH - 8, top + SEARCH_TOP + ITEM_ROW_HEIGHT, 0xFF0A151A);
        graphics.text(client.font, "CURRENT CONTAINER", left + 9, top + CURRENT_LABEL_TOP, 0xFF8FB8C2);
        // Example: 1500 items in 27 slots reads "1.5k items / 27 slots".
        String summary = formatCount(stats.itemCount()) + " items / " + stats.occupiedSlots() + " slots";
        graphics.text(client.font, summary, left + 9, top + SUMMARY_TOP, 0xFFFFCB6A);

        renderTopItems(graphics, client, stats.topItems(), left, top);

        graphics.text(client.font, "QUICK ACTIONS", left + 9, layout.quickActionsTop(), 0xFF8FB8C2);
        graphics.fill(left + 8, layout.dividerTop(), left + WIDTH - 8, layout.dividerTop() + 1, 0xFF28505A);

        // Drawn last so the picker's fills paint over anything drawn before them.
        if (context.categoryPickerVisible()) {
            renderCategoryPanel(graphics, context, client);
        }
    }

    /**
     * Recomputes the layout from a fresh scan rather than taking it from render, so icons land on
     * the same coordinates only if the contents are unchanged between the two calls.
     */
    static void renderActionIcons(
        GuiGraphicsExtractor graphics,
        TrackedScreenContext context,
        Minecraft client
    ) {
        SidebarLayout layout = layout(context, client);
        int left = layout.left();
        int top = layout.top();

        StorageActionIcons.draw(
                graphics,
                StorageActionIcons.Type.SEARCH,
                left + WIDTH - 9 - 18,
                top + SEARCH_TOP + 2
        );

        StorageActionIcons.draw(
                graphics,
                StorageActionIcons.Type.DATABASE,
                left + 11,
                layout.databaseButtonTop() + 1
        );
        StorageActionIcons.draw(
                graphics,
                StorageActionIcons.Type.AREA,
                left + 11,
                layout.areaButtonTop() + 1
        );
        // The toggle arrow points to whichever side the picker would open on, found by comparing
        // its computed left with the sidebar's.
        boolean panelOpensLeft = categoryPanelLayout(context, client).left() < left;
        StorageActionIcons.draw(
                graphics,
                panelOpensLeft ? StorageActionIcons.Type.PANEL_LEFT : StorageActionIcons.Type.PANEL_RIGHT,
                left + WIDTH - 21,
                layout.areaButtonTop() + 4
        );
        StorageActionIcons.draw(
                graphics,
                StorageActionIcons.Type.MARK,
                left + 11,
                layout.markerButtonTop() + 1
        );
    }

    private static void renderTopItems(
        GuiGraphicsExtractor graphics,
        Minecraft client,
        List<ItemSummary> topItems,
        int left,
        int top
    ) {
        // With no items the message takes the first row's place; layout still reserves one row for
        // it through Math.max(1, ...).
        if (topItems.isEmpty()) {
            graphics.text(client.font, "Container is empty.", left + 9, top + ITEM_ROW_TOP + 3, 0xFF8FB8C2);
            return;
        }

        for (int index = 0; index < Math.min(MAX_VISIBLE_ITEMS, topItems.size()); index++) {
            ItemSummary item = topItems.get(index);
            int rowTop = top + ITEM_ROW_TOP + index * ITEM_ROW_HEIGHT;
            String countText = formatCount(item.count());
            // Counts are right-aligned 10px from the panel edge, and the name gets the space up to
            // them minus a 5px gap.
            int countLeft = left + WIDTH - 10 - client.font.width(countText);
            int nameLeft = left + 31;

            graphics.fill(left + 8, rowTop - 1, left + WIDTH - 8, rowTop + 17, 0x7A20333A);
            graphics.item(item.icon(), left + 10, rowTop);
            graphics.text(
                client.font,
                ellipsize(client, item.name(), countLeft - nameLeft - 5),
                nameLeft,
                rowTop + 4,
                0xFFE2EEF0
            );
            graphics.text(client.font, countText, countLeft, rowTop + 4, 0xFFFFCB6A);
        }
    }

    /**
     * Sums stack counts and occupied slots over container slots, then groups stacks by Item alone.
     * Variants of one item therefore share a summary, whose icon and name come from the first
     * stack seen. Results are sorted by total count descending, ties broken by name, and cut to
     * MAX_VISIBLE_ITEMS.
     */
    private static ContainerStats stats(TrackedScreenContext context, Minecraft client) {
        long itemCount = 0;
        int occupiedSlots = 0;
        Map<Item, ItemSummary> summaries = new LinkedHashMap<>();

        for (Slot slot : context.screen().getMenu().slots) {
            // Slots backed by the player's inventory are skipped; with no player, none are
            // skipped.
            if (client.player != null && slot.container == client.player.getInventory()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                continue;
            }

            itemCount += stack.getCount();
            occupiedSlots++;
            // The first stack is copied so the stored icon keeps its state if the slot's stack
            // changes later.
            summaries.compute(
                stack.getItem(),
                (ignored, existing) -> existing == null
                    ? new ItemSummary(stack.copy(), stack.getHoverName().getString(), stack.getCount())
                    : new ItemSummary(existing.icon(), existing.name(), existing.count() + stack.getCount())
            );
        }

        // Example: Stone 64+64=128, Dirt 10 and Sand 10 give Stone, then Dirt ahead of Sand by
        // name.
        List<ItemSummary> topItems = summaries.values().stream()
            .sorted(Comparator
                .comparingLong(ItemSummary::count)
                .reversed()
                .thenComparing(ItemSummary::name))
            .limit(MAX_VISIBLE_ITEMS)
            .toList();
        return new ContainerStats(itemCount, occupiedSlots, topItems);
    }

    static CategoryPanelLayout categoryPanelLayout(TrackedScreenContext context, Minecraft client) {
        return categoryPanelLayout(context, client, context.categoryCount());
    }

    /**
     * Stacks sections downward from the item list, always reserving at least one row. Example: top
     * 40 and two rows give database 40+90+38+7=175, quick actions 202, divider 214, area 222,
     * marker 244 and bottom 269.
     */
    private static SidebarLayout layout(TrackedScreenContext context, Minecraft client, int topItemCount) {
        int left = left(context, client);
        int top = top(context);
        int itemRows = Math.max(1, Math.min(MAX_VISIBLE_ITEMS, topItemCount));
        int databaseButtonTop = top + ITEM_ROW_TOP + itemRows * ITEM_ROW_HEIGHT + 7;
        int quickActionsTop = databaseButtonTop + BUTTON_HEIGHT + 9;
        int dividerTop = quickActionsTop + 12;
        int areaButtonTop = dividerTop + 8;
        int markerButtonTop = areaButtonTop + BUTTON_HEIGHT + 4;
        int bottom = markerButtonTop + BUTTON_HEIGHT + 7;

        return new SidebarLayout(
            left,
            top,
            bottom,
            top + SEARCH_TOP,
            left + WIDTH - 8 - HEADER_ACTION_WIDTH,
            top + 5,
            databaseButtonTop,
            quickActionsTop,
            dividerTop,
            areaButtonTop,
            markerButtonTop
        );
    }

    /**
     * Fits as many rows as the screen height allows and spreads the remaining categories into
     * columns. It then sizes the panel for those columns within the screen and places it next to
     * the sidebar.
     */
    private static CategoryPanelLayout categoryPanelLayout(
        TrackedScreenContext context,
        Minecraft client,
        int categoryCount
    ) {
        SidebarLayout sidebar = layout(context, client);
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int maxListHeight = screenHeight - MARGIN * 2 - CATEGORY_PANEL_FIXED_HEIGHT;
        // Example: height 240 gives (240-12-76)/20 = 7 rows. Ten categories then need 2 columns,
        // and rows are rebalanced to 5 so the columns fill evenly. Zero categories still give one
        // column and one row.
        int rows = Math.max(1, maxListHeight / CATEGORY_ROW_HEIGHT);
        int columns = Math.max(1, (categoryCount + rows - 1) / rows);
        rows = Math.max(1, (categoryCount + columns - 1) / columns);

        // The panel is 170 wide, or wider when the columns need it, but never wider than the
        // screen minus margins. That limit has an 80px floor on tiny screens. Example: 3 columns
        // need 16+192+8=216.
        int availablePanelWidth = Math.max(CATEGORY_MIN_COLUMN_WIDTH + CATEGORY_PANEL_PADDING * 2, screenWidth - MARGIN * 2);
        int requiredWidth = CATEGORY_PANEL_PADDING * 2
            + columns * CATEGORY_MIN_COLUMN_WIDTH
            + (columns - 1) * CATEGORY_COLUMN_GAP;
        int panelWidth = Math.min(
            availablePanelWidth,
            Math.max(Math.min(CATEGORY_PANEL_MAX_WIDTH, availablePanelWidth), requiredWidth)
        );

        int contentWidth = panelWidth - CATEGORY_PANEL_PADDING * 2;
        // The gap shrinks from 4 toward 0 when the content is too narrow to give every column 12px
        // plus gaps.
        int columnGap = columns == 1
            ? 0
            : Math.min(
                CATEGORY_COLUMN_GAP,
                Math.max(0, (contentWidth - columns * 12) / (columns - 1))
            );
        int columnWidth = Math.max(
            1,
            (contentWidth - columnGap * (columns - 1)) / columns
        );
        // Height is capped at the screen minus margins.
        int panelHeight = Math.min(
            Math.max(1, screenHeight - MARGIN * 2),
            CATEGORY_PANEL_FIXED_HEIGHT + rows * CATEGORY_ROW_HEIGHT
        );
        // Aims 7px above the area button, moves up so the bottom stays on screen and never goes
        // above MARGIN.
        int panelTop = Math.max(
            MARGIN,
            Math.min(
                sidebar.areaButtonTop() - 7,
                screenHeight - panelHeight - MARGIN
            )
        );
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) context.screen();
        boolean sidebarIsRight = sidebar.left() > accessor.storagelogger$getLeftPos();
        // Prefer opening away from the container screen, then toward it.
        int outwardLeft = sidebarIsRight
            ? sidebar.left() + WIDTH + CATEGORY_PANEL_GAP
            : sidebar.left() - panelWidth - CATEGORY_PANEL_GAP;
        int inwardLeft = sidebarIsRight
            ? sidebar.left() - panelWidth - CATEGORY_PANEL_GAP
            : sidebar.left() + WIDTH + CATEGORY_PANEL_GAP;
        int panelLeft;

        if (fitsHorizontally(outwardLeft, panelWidth, screenWidth)) {
            panelLeft = outwardLeft;
        } else if (fitsHorizontally(inwardLeft, panelWidth, screenWidth)) {
            panelLeft = inwardLeft;
        } else {
            // When neither side fits, the panel is pinned to a screen edge. A sidebar centred in
            // the left half sends it to the right edge, otherwise to the left edge.
            int minLeft = MARGIN;
            int maxLeft = Math.max(MARGIN, screenWidth - panelWidth - MARGIN);
            panelLeft = sidebar.left() + WIDTH / 2 < screenWidth / 2 ? maxLeft : minLeft;
        }
        int listTop = panelTop + CATEGORY_LIST_TOP;
        // The input sits 15px below the last list row, pulled up to 26px above the panel bottom
        // when the height is capped.
        int inputTop = Math.min(
            listTop + rows * CATEGORY_ROW_HEIGHT + 15,
            panelTop + panelHeight - 26
        );

        return new CategoryPanelLayout(panelLeft, panelTop, panelWidth, panelTop + panelHeight, listTop, inputTop, columns, rows, columnWidth, columnGap);
    }

    private static boolean fitsHorizontally(int left, int panelWidth, int screenWidth) {
        return left >= MARGIN && left + panelWidth + MARGIN <= screenWidth;
    }

    private static void renderCategoryPanel(
        GuiGraphicsExtractor graphics,
        TrackedScreenContext context,
        Minecraft client
    ) {
        CategoryPanelLayout layout = categoryPanelLayout(context, client);
        graphics.fill(
            layout.left() - 1,
            layout.top() - 1,
            layout.left() + layout.width() + 1,
            layout.bottom() + 1,
            0xFF071217
        );
        graphics.fill(layout.left(), layout.top(), layout.left() + layout.width(), layout.bottom(), 0xF0122229);
        graphics.fill(layout.left(), layout.top(), layout.left() + layout.width(), layout.top() + CATEGORY_HEADER_HEIGHT, 0xF0183B45);
        graphics.fill(
            layout.left(),
            layout.top() + CATEGORY_HEADER_HEIGHT - 2,
            layout.left() + layout.width(),
            layout.top() + CATEGORY_HEADER_HEIGHT,
            0xFF4FC5CF
        );
        graphics.text(client.font, "SELECT AREA", layout.left() + 9, layout.top() + 10, 0xFFFFFFFF);
        if (layout.hasNewAreaLabelSpace()) {
            graphics.text(
                client.font,
                "NEW AREA",
                layout.left() + CATEGORY_PANEL_PADDING,
                layout.inputTop() - 11,
                0xFF8FB8C2
            );
        }
    }

    /**
     * Returns the text as is when it fits. Otherwise it cuts the text to the width left after
     * reserving "..." and appends the ellipsis; a budget below the ellipsis width is clamped to
     * zero.
     */
    private static String ellipsize(Minecraft client, String value, int maxWidth) {
        if (client.font.width(value) <= maxWidth) {
            return value;
        }

        return client.font.plainSubstrByWidth(value, Math.max(0, maxWidth - client.font.width("..."))) + "...";
    }

    /**
     * Example: 999 stays "999", 1500 becomes "1.5k", 2500000 becomes "2.5m"; Locale.ROOT keeps the
     * decimal separator a dot.
     */
    private static String formatCount(long value) {
        if (value < 1_000L) {
            return String.valueOf(value);
        }
        if (value < 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000.0);
        }
        return String.format(Locale.ROOT, "%.1fm", value / 1_000_000.0);
    }

    private record ContainerStats(long itemCount, int occupiedSlots, List<ItemSummary> topItems) {
    }

    /**
     * Count is a long so per-item totals use the same type as the whole-container sum.
     */
    private record ItemSummary(ItemStack icon, String name, long count) {
    }

    record SidebarLayout(
        int left,
        int top,
        int bottom,
        int searchTop,
        int trackButtonLeft,
        int trackButtonTop,
        int databaseButtonTop,
        int quickActionsTop,
        int dividerTop,
        int areaButtonTop,
        int markerButtonTop
    ) {
    }

    record CategoryPanelLayout(
        int left,
        int top,
        int width,
        int bottom,
        int listTop,
        int inputTop,
        int columns,
        int rows,
        int columnWidth,
        int columnGap
    ) {
        /**
         * Categories fill columns top to bottom: index / rows picks the column. Example with 5
         * rows: index 7 is in column 1.
         */
        int buttonX(int index) {
            int column = index / rows;
            return left + CATEGORY_PANEL_PADDING
                + column * (columnWidth + columnGap);
        }

        int buttonY(int index) {
            // index % rows picks the row; with 5 rows, index 7 sits in row 2.
            return listTop + (index % rows) * CATEGORY_ROW_HEIGHT;
        }

        int inputX() {
            return left + CATEGORY_PANEL_PADDING;
        }

        int inputWidth() {
            // Leaves 22px to the right of the input inside the padding.
            return width - CATEGORY_PANEL_PADDING * 2 - 22;
        }

        boolean hasNewAreaLabelSpace() {
            // True when at least 11px separate the last list row from the input, enough for the
            // label drawn above it.
            return inputTop - (listTop + rows * CATEGORY_ROW_HEIGHT) >= 11;
        }
    }
}
