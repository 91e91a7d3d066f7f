/*
 * Keeps one storage repository per scope, keyed by scope id and opened lazily as an MVStore file
 * under the config directory's storage-logger folder. currentFor resolves the current scope first
 * and returns null when there is none. close shuts every repository, ignoring failures, then
 * empties the map.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.persistence.MvStoreStorageRepository;
import dev.dravimex.storagelogger.persistence.StorageRepository;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

final class ScopeRepositoryManager implements AutoCloseable {
    private final Path basePath = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("storage-logger");
    private final Map<String, StorageRepository> repositories = new ConcurrentHashMap<>();

    public StorageRepository get(StorageScope scope) {
        // computeIfAbsent on the concurrent map runs create at most once per id, even when threads
        // ask at once.
        return repositories.computeIfAbsent(scope.id(), ignored -> create(scope));
    }

    public StorageRepository currentFor(Minecraft client) {
        StorageScope scope = ScopeResolver.resolve(client);
        return scope == null ? null : get(scope);
    }

    @Override
    public void close() {
        for (StorageRepository repository : repositories.values()) {
            try {
                repository.close();
            } catch (Exception ignored) {
            }
        }
        // Clearing the map means a later get opens a new repository instead of returning a closed
        // one.
        repositories.clear();
    }

    private StorageRepository create(StorageScope scope) {
        return new MvStoreStorageRepository(
            scope,
            basePath.resolve(scope.storageFileStem() + ".mv.db")
        );
    }
}
