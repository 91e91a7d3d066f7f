/*
 * Mixin invokers for Screen's removeWidget and setInitialFocus; code casts a screen to this
 * interface to drop a widget or give it first focus.
 */
package dev.dravimex.storagelogger.client.mixin;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenInvoker {
    @Invoker("removeWidget")
    void storagelogger$removeWidget(AbstractWidget widget);

    @Invoker("setInitialFocus")
    void storagelogger$setInitialFocus(AbstractWidget widget);
}
