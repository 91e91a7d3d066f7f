package dev.dravimex.storagelogger.client.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and replaces the options' key mapping array, which is final in the game.
 */
@Mixin(Options.class)
public interface OptionsAccessor {
    @Accessor("keyMappings")
    KeyMapping[] storagelogger$getKeyMappings();

    @Mutable
    @Accessor("keyMappings")
    void storagelogger$setKeyMappings(KeyMapping[] keyMappings);
}
