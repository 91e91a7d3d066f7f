/*
 * Draws small pixel-art action icons from solid rectangles only, with no textures. draw maps each
 * Type to one painter and passes a color where two types share a shape (TRACK/UNTRACK,
 * MARK/LOCATION). Each painter fills rectangles at fixed offsets from the top-left corner (x, y),
 * mostly inside a 16 by 16 box. Holes and strike marks come from painting part of a shape again
 * with a second fixed color, so the order of fills inside a painter matters.
 */
package dev.dravimex.storagelogger.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class StorageActionIcons {
    /**
     * Packed ARGB values with a full alpha byte, the form fill takes.
     */
    private static final int TEAL = 0xFF5CE0E7;
    private static final int MUTED = 0xFFA9CBD1;
    private static final int RED = 0xFFE56A6A;
    private static final int GREEN = 0xFF8EE9D1;

    enum Type {
        SEARCH,
        DATABASE,
        TRACK,
        UNTRACK,
        AREA,
        MARK,
        BACK,
        DELETE,
        CREATE,
        LOCATION,
        PANEL_LEFT,
        PANEL_RIGHT
    }

    private StorageActionIcons() {
    }

    /**
     * A statement switch on the enum, so a Type constant without a case here draws nothing.
     */
    static void draw(GuiGraphicsExtractor graphics, Type type, int x, int y) {
        switch (type) {
            case SEARCH -> search(graphics, x, y);
            case DATABASE -> database(graphics, x, y);
            case TRACK -> track(graphics, x, y, GREEN);
            case UNTRACK -> track(graphics, x, y, RED);
            case AREA -> area(graphics, x, y);
            case MARK -> mark(graphics, x, y, TEAL);
            case BACK -> back(graphics, x, y);
            case DELETE -> delete(graphics, x, y);
            case CREATE -> create(graphics, x, y);
            case LOCATION -> mark(graphics, x, y, MUTED);
            case PANEL_LEFT -> panelArrow(graphics, x, y, false);
            case PANEL_RIGHT -> panelArrow(graphics, x, y, true);
        }
    }

    /**
     * Four bars make a ring over offsets 1 to 11, and the last two fills add a stepped handle
     * running down-right to x+15, y+14.
     */
    private static void search(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 3, y + 1, x + 9, y + 3, TEAL);
        graphics.fill(x + 1, y + 3, x + 3, y + 9, TEAL);
        graphics.fill(x + 9, y + 3, x + 11, y + 9, TEAL);
        graphics.fill(x + 3, y + 9, x + 9, y + 11, TEAL);
        graphics.fill(x + 9, y + 9, x + 14, y + 11, TEAL);
        graphics.fill(x + 12, y + 11, x + 15, y + 14, TEAL);
    }

    private static void database(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 2, y + 2, x + 13, y + 4, MUTED);
        graphics.fill(x + 2, y + 6, x + 13, y + 8, MUTED);
        graphics.fill(x + 2, y + 10, x + 13, y + 12, MUTED);
        graphics.fill(x + 1, y + 3, x + 3, y + 11, MUTED);
        graphics.fill(x + 12, y + 3, x + 14, y + 11, MUTED);
    }

    /**
     * Draws a square outline with a plus inside. Only color == RED selects the struck-out variant,
     * so any other color, GREEN included, gives the plain shape.
     */
    private static void track(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x + 3, y + 2, x + 13, y + 4, color);
        graphics.fill(x + 3, y + 12, x + 13, y + 14, color);
        graphics.fill(x + 3, y + 3, x + 5, y + 13, color);
        graphics.fill(x + 11, y + 3, x + 13, y + 13, color);
        graphics.fill(x + 7, y + 5, x + 9, y + 11, color);
        graphics.fill(x + 5, y + 7, x + 11, y + 9, color);
        // First paints over the top edge, one pixel wider on each side (x+2 to x+14), then steps
        // four 2 by 2 squares from (4,4) to (10,10) to form a diagonal slash.
        if (color == RED) {
            graphics.fill(x + 2, y + 2, x + 14, y + 4, 0xFF10151A);
            graphics.fill(x + 4, y + 4, x + 6, y + 6, RED);
            graphics.fill(x + 6, y + 6, x + 8, y + 8, RED);
            graphics.fill(x + 8, y + 8, x + 10, y + 10, RED);
            graphics.fill(x + 10, y + 10, x + 12, y + 12, RED);
        }
    }

    private static void area(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 3, y + 2, x + 13, y + 4, MUTED);
        graphics.fill(x + 1, y + 4, x + 13, y + 12, MUTED);
        graphics.fill(x + 3, y + 12, x + 11, y + 14, MUTED);
        graphics.fill(x + 4, y + 5, x + 6, y + 7, 0xFF10151A);
    }

    /**
     * The head spans y+1 to y+11 and the 2-pixel stem runs down to y+15. The hole at (7,5) must be
     * filled after the head so that it shows.
     */
    private static void mark(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x + 5, y + 1, x + 11, y + 3, color);
        graphics.fill(x + 3, y + 3, x + 13, y + 9, color);
        graphics.fill(x + 5, y + 9, x + 11, y + 11, color);
        graphics.fill(x + 7, y + 11, x + 9, y + 15, color);
        graphics.fill(x + 7, y + 5, x + 9, y + 7, 0xFF10151A);
    }

    private static void back(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 1, y + 7, x + 14, y + 9, MUTED);
        graphics.fill(x + 2, y + 5, x + 5, y + 11, MUTED);
        graphics.fill(x + 4, y + 3, x + 7, y + 13, MUTED);
    }

    /**
     * The body, lid and handle are filled in RED first, and the two slots come after them so the
     * body does not cover them.
     */
    private static void delete(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 3, y + 4, x + 13, y + 14, RED);
        graphics.fill(x + 2, y + 2, x + 14, y + 4, RED);
        graphics.fill(x + 6, y + 1, x + 10, y + 3, RED);
        graphics.fill(x + 6, y + 6, x + 8, y + 12, 0xFF10151A);
        graphics.fill(x + 10, y + 6, x + 12, y + 12, 0xFF10151A);
    }

    private static void create(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 7, y + 2, x + 9, y + 14, GREEN);
        graphics.fill(x + 2, y + 7, x + 14, y + 9, GREEN);
    }

    /**
     * Five 2 by 2 steps form a chevron. With pointsRight the tip is at x+6 to x+8 in the middle
     * row; otherwise the columns are mirrored and the tip is at x+2. The return keeps the two
     * variants from both being drawn.
     */
    private static void panelArrow(GuiGraphicsExtractor graphics, int x, int y, boolean pointsRight) {
        if (pointsRight) {
            graphics.fill(x + 2, y + 1, x + 4, y + 3, MUTED);
            graphics.fill(x + 4, y + 3, x + 6, y + 5, MUTED);
            graphics.fill(x + 6, y + 5, x + 8, y + 7, MUTED);
            graphics.fill(x + 4, y + 7, x + 6, y + 9, MUTED);
            graphics.fill(x + 2, y + 9, x + 4, y + 11, MUTED);
            return;
        }
        graphics.fill(x + 6, y + 1, x + 8, y + 3, MUTED);
        graphics.fill(x + 4, y + 3, x + 6, y + 5, MUTED);
        graphics.fill(x + 2, y + 5, x + 4, y + 7, MUTED);
        graphics.fill(x + 4, y + 7, x + 6, y + 9, MUTED);
        graphics.fill(x + 6, y + 9, x + 8, y + 11, MUTED);
    }
}
