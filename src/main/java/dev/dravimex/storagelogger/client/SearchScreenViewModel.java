package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.ContainerDetail;
import dev.dravimex.storagelogger.model.ItemAggregate;
import dev.dravimex.storagelogger.model.ItemLocation;
import dev.dravimex.storagelogger.model.TrackedContainerKey;
import dev.dravimex.storagelogger.persistence.StorageRepository;
import dev.dravimex.storagelogger.util.TrackedItemIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class SearchScreenViewModel {
    private final Minecraft minecraft;
    private final StorageRepository repository;
    private final Map<String, ItemStack> iconCache = new HashMap<>();

    SearchScreenViewModel(Minecraft minecraft, StorageRepository repository) {
        this.minecraft = minecraft;
        this.repository = repository;
    }

    public CompletableFuture<List<ItemAggregate>> search(String query, String categoryId) {
        return repository.searchItems(query, categoryId, 128, 0);
    }

    public CompletableFuture<List<ItemLocation>> loadLocations(String itemKey, String categoryId) {
        return repository.getItemLocations(itemKey, categoryId, 128, 0);
    }

    public CompletableFuture<ContainerDetail> loadContainerDetail(TrackedContainerKey containerKey) {
        return repository.getContainerDetail(containerKey);
    }

    public CompletableFuture<String> createCategory(String name) {
        return repository.createCategory(name);
    }

    public CompletableFuture<Boolean> deleteCategory(String categoryId) {
        return repository.deleteCategory(categoryId);
    }

    public CompletableFuture<List<String>> listCategories() {
        return repository.listCategories();
    }

    public CompletableFuture<Boolean> untrack(TrackedContainerKey containerKey) {
        return repository.untrackContainer(containerKey);
    }

    public ItemStack resolveIcon(String itemKey, String itemName, String iconItemId) {
        String cacheKey = itemKey + "\u0000" + itemName + "\u0000" + (iconItemId == null ? "" : iconItemId);
        return iconCache.computeIfAbsent(
            cacheKey,
            ignored -> createStack(itemKey, itemName, iconItemId)
        );
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    private ItemStack createStack(String itemKey, String itemName, String iconItemId) {
        Identifier itemId = Identifier.tryParse(TrackedItemIdentity.baseItemId(itemKey));
        if (itemId == null) {
            return new ItemStack(Items.BARRIER);
        }

        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        ItemStack stack = item == Items.AIR ? new ItemStack(Items.BARRIER) : new ItemStack(item);
        TrackedItemIdentity.applyStoredIcon(stack, itemKey, itemName, iconItemId);
        return stack;
    }
}
