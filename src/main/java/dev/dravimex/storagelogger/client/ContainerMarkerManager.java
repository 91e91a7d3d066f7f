/*
 * Keeps an in-memory, insertion-ordered set of container keys the player has marked, and draws
 * each visible mark in the world as a padded outline box with a thin column rising from its top.
 * The set can hold marks from several scopes at once; listMarked and shouldDisplay filter them
 * against the scope and dimension that are current at the time of reading. Marks are removed by
 * toggling again, by clearMarker, by opening that container, or by clearAll.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.TrackedContainerKey;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;

final class ContainerMarkerManager {
    private static final int MARKER_COLOR = 0xFF5ED6FF;
    private static final int FILL_COLOR = 0x885ED6FF;
    private static final float MARKER_STROKE_WIDTH = 2.0F;
    /**
     * Pads the outline slightly past the block faces so that it stays visible around the block.
     */
    private static final double OUTLINE_PADDING = 0.01D;
    /**
     * The column is 0.16 blocks wide and 1.8 blocks tall.
     */
    private static final double BEAM_HALF_WIDTH = 0.08D;
    private static final double BEAM_HEIGHT = 1.8D;

    private final Set<TrackedContainerKey> markedContainers = new LinkedHashSet<>();

    /**
     * A second toggle on a marked key removes the mark and reports it as neither marked nor
     * visible; a new mark reports whether it belongs to the current scope and dimension.
     */
    public MarkerToggleResult toggle(Minecraft client, TrackedContainerKey key) {
        if (markedContainers.remove(key)) {
            return new MarkerToggleResult(false, false);
        }

        markedContainers.add(key);
        return new MarkerToggleResult(true, shouldDisplay(client, key));
    }

    public void clearMarker(Minecraft client, TrackedContainerKey key) {
        markedContainers.remove(key);
    }

    public void onContainerOpened(Minecraft client, TrackedContainerKey key) {
        clearMarker(client, key);
    }

    public boolean isMarked(TrackedContainerKey key) {
        return markedContainers.contains(key);
    }

    public List<TrackedContainerKey> listMarked(Minecraft client) {
        // Returns an empty list when no scope resolves; otherwise only marks from the current
        // scope, in the order they were marked.
        StorageScope scope = ScopeResolver.resolve(client);
        if (scope == null) {
            return List.of();
        }

        return markedContainers.stream()
            .filter(key -> scope.id().equals(key.scopeId()))
            .toList();
    }

    public void clearAll(Minecraft client) {
        markedContainers.clear();
    }

    public void render(Minecraft client) {
        if (client.level == null || markedContainers.isEmpty()) {
            return;
        }

        GizmoStyle markerStyle = GizmoStyle.strokeAndFill(MARKER_COLOR, MARKER_STROKE_WIDTH, FILL_COLOR);

        for (TrackedContainerKey key : markedContainers) {
            if (!shouldDisplay(client, key)) {
                continue;
            }

            // Marks in other scopes or dimensions stay in the set but are skipped. A single block
            // at 10,64,5 gives a box from 9.99,63.99,4.99 to 11.01,65.01,6.01.
            AABB outline = createOutlineBox(key).inflate(OUTLINE_PADDING);
            Gizmos.cuboid(outline, markerStyle).setAlwaysOnTop();
            Gizmos.cuboid(createBeam(outline), markerStyle).setAlwaysOnTop();
        }
    }

    private boolean shouldDisplay(Minecraft client, TrackedContainerKey key) {
        if (client.level == null) {
            return false;
        }

        StorageScope scope = ScopeResolver.resolve(client);
        if (scope == null || !scope.id().equals(key.scopeId())) {
            return false;
        }

        return client.level.dimension().identifier().toString().equals(key.dimensionId());
    }

    private AABB createOutlineBox(TrackedContainerKey key) {
        // A key with a secondary position, such as a two-block container, gets one box that
        // encloses both blocks.
        if (key.secondaryPos() == null) {
            return new AABB(key.primaryPos());
        }

        return AABB.encapsulatingFullBlocks(key.primaryPos(), key.secondaryPos());
    }

    private AABB createBeam(AABB outline) {
        // The column is centred on the box and starts at its top. For the box above, the centre x
        // is 10.5, so the column runs from x 10.42 to 10.58 and from y 65.01 to 66.81.
        double centerX = (outline.minX + outline.maxX) * 0.5D;
        double centerZ = (outline.minZ + outline.maxZ) * 0.5D;
        double baseY = outline.maxY;

        return new AABB(
            centerX - BEAM_HALF_WIDTH,
            baseY,
            centerZ - BEAM_HALF_WIDTH,
            centerX + BEAM_HALF_WIDTH,
            baseY + BEAM_HEIGHT,
            centerZ + BEAM_HALF_WIDTH
        );
    }

    record MarkerToggleResult(boolean marked, boolean visibleNow) {
    }
}
