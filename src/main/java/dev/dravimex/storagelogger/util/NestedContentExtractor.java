package dev.dravimex.storagelogger.util;

import dev.dravimex.storagelogger.model.NestedItemEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

public final class NestedContentExtractor {
    private NestedContentExtractor() {
    }

    /**
     * The stacks held by a shulker box or a bundle in the given container slot, one level deep. A
     * shulker box keeps its own slot numbers; a bundle's stacks are numbered in order. Empty slots
     * are skipped.
     */
    public static List<NestedItemEntry> extract(int parentSlot, ItemStack stack) {
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        List<ItemStack> contents = container != null ? container.slots() : bundle != null ? bundle.items() : List.of();

        List<NestedItemEntry> entries = new ArrayList<>();
        for (int index = 0; index < contents.size(); index++) {
            ItemStack nested = contents.get(index);
            if (nested.isEmpty()) {
                continue;
            }
            TrackedItemIdentity.CapturedItem captured = TrackedItemIdentity.capture(nested, BuiltInRegistries.ITEM.getKey(nested.getItem()).toString());
            entries.add(new NestedItemEntry(parentSlot, index, captured.itemId(), captured.displayName(), nested.getCount(), captured.iconData()));
        }
        return entries;
    }
}
