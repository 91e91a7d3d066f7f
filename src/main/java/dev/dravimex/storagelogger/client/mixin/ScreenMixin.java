/*
 * Hooks the head of insertText, which every Screen has, and lets StorageLoggerClientMod decide for
 * each screen whether the text is the sidebar's.
 */
package dev.dravimex.storagelogger.client.mixin;

import dev.dravimex.storagelogger.client.StorageLoggerClientMod;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives typed text in a container screen to the sidebar's boxes first.
 */
@Mixin(Screen.class)
public abstract class ScreenMixin {
    @Inject(method = "insertText", at = @At("HEAD"), cancellable = true)
    private void storagelogger$insertText(String text, boolean overwrite, CallbackInfo callback) {
        if (StorageLoggerClientMod.handleTrackedContainerInsertText((Screen) (Object) this, text)) {
            // Cancelling ends insertText here; when the handler returns false, the screen handles
            // the text as usual.
            callback.cancel();
        }
    }
}
