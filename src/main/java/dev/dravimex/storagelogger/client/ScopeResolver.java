/*
 * Derives the storage scope for the current session. Multiplayer uses the server address and
 * singleplayer the world folder, both paired with the player's UUID. Returns null without a player
 * or any server.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.StorageScopeType;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.storage.LevelResource;

final class ScopeResolver {
    private ScopeResolver() {
    }

    static StorageScope resolve(Minecraft client) {
        if (client.player == null) {
            return null;
        }

        ServerData server = client.getCurrentServer();
        if (server != null) {
            return new StorageScope(
                StorageScopeType.MULTIPLAYER,
                server.ip,
                client.player.getUUID().toString()
            );
        }

        if (client.getSingleplayerServer() != null) {
            Path worldDirectory = client.getSingleplayerServer().getWorldPath(LevelResource.ROOT);
            // The world path is made absolute and normalized so one world always yields the same
            // location string.
            return new StorageScope(
                StorageScopeType.SINGLEPLAYER,
                worldDirectory.toAbsolutePath().normalize().toString(),
                client.player.getUUID().toString()
            );
        }

        return null;
    }
}
