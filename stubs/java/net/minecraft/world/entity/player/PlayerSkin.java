// Stand-in for Minecraft's PlayerSkin (the game is not served here): only the empty skin patch is known.
package net.minecraft.world.entity.player;

public final class PlayerSkin {
    private PlayerSkin() {
    }

    public record Patch() {
        public static final Patch EMPTY = new Patch();
    }
}
