// Stand-in for Minecraft's GizmoStyle (the game is not served here): how a gizmo is drawn.
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor, float strokeWidth, int fillColor) {
    public static GizmoStyle strokeAndFill(int strokeColor, float strokeWidth, int fillColor) {
        return new GizmoStyle(strokeColor, strokeWidth, fillColor);
    }
}
