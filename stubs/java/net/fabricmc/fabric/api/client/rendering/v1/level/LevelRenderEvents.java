// Stand-in for Fabric API's LevelRenderEvents (Fabric is not served here).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;

public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>(listeners -> context -> listeners.forEach(listener -> listener.beforeGizmos(context)));

    private LevelRenderEvents() {
    }

    public interface BeforeGizmos {
        void beforeGizmos(Context context);
    }

    public record Context(ClientLevel level) {
    }
}
