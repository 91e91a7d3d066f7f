// Stand-in for Minecraft's Gizmos (the game is not served here): keeps the cuboids drawn in the
// current frame so the host can print them.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private static final List<Cuboid> FRAME = new ArrayList<>();

    private Gizmos() {
    }

    public static Cuboid cuboid(AABB box, GizmoStyle style) {
        Cuboid cuboid = new Cuboid(box, style);
        FRAME.add(cuboid);
        return cuboid;
    }

    /** Starts a new frame and returns what the last one drew. */
    public static List<Cuboid> takeFrame() {
        List<Cuboid> drawn = List.copyOf(FRAME);
        FRAME.clear();
        return drawn;
    }

    public static final class Cuboid {
        private final AABB box;
        private final GizmoStyle style;
        private boolean alwaysOnTop;

        private Cuboid(AABB box, GizmoStyle style) {
            this.box = box;
            this.style = style;
        }

        public Cuboid setAlwaysOnTop() {
            this.alwaysOnTop = true;
            return this;
        }

        @Override
        public String toString() {
            return "cuboid " + box + " stroke " + Integer.toHexString(style.strokeColor()) + (alwaysOnTop ? " always on top" : "");
        }
    }
}
