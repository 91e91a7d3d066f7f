/*
 * Each injection passes the screen itself to a static handler in StorageLoggerClientMod, cast
 * through Object as Mixin code must. keyPressed is hooked at its head, and rendering is hooked on
 * both sides of the superclass render call.
 */
package dev.dravimex.storagelogger.client.mixin;

import dev.dravimex.storagelogger.client.StorageLoggerClientMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a container screen's key presses to the sidebar first, and draws the sidebar under the
 * screen's widgets and its icons over them.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
    /**
     * Descriptor of Screen.extractRenderState as it is called inside the screen's own
     * extractRenderState; both render hooks target that one call.
     */
    private static final String RENDER_WIDGETS = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V";

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void storagelogger$keyPressed(KeyEvent keyEvent, CallbackInfoReturnable<Boolean> callback) {
        if (StorageLoggerClientMod.handleTrackedContainerKeyPressed((Screen) (Object) this, keyEvent)) {
            // Setting a return value cancels keyPressed and returns true, so the screen's own key
            // handling, such as closing, is skipped only when the sidebar took the key.
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = RENDER_WIDGETS))
    private void storagelogger$renderSidebar(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        StorageLoggerClientMod.renderTrackedContainerSidebar((Screen) (Object) this, graphics);
    }

    /**
     * Shifted after the call, so these icons land on top of the widgets just drawn.
     */
    @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = RENDER_WIDGETS, shift = At.Shift.AFTER))
    private void storagelogger$renderSidebarIcons(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        StorageLoggerClientMod.renderTrackedContainerSidebarIcons((Screen) (Object) this, graphics);
    }
}
