/*
 * Mixin generates these getters for an AbstractContainerScreen's leftPos, topPos and imageWidth
 * fields; code casts a screen to this interface to read where its image sits.
 */
package dev.dravimex.storagelogger.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int storagelogger$getLeftPos();

    @Accessor("topPos")
    int storagelogger$getTopPos();

    @Accessor("imageWidth")
    int storagelogger$getImageWidth();
}
